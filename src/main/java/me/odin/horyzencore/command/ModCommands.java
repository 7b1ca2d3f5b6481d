/*
 * Registers two operator commands when the command-registration event fires. The first moves the
 * executing player into the dimension keyed by VoidStructurePlacer.HORYZEN_VOID. The second adds,
 * removes, sets or reads a target player's coin balance through HoryzenStatsSystem. Each command
 * that changes coins first changes the stats object, then syncs it to that player, then reports
 * the balance read back from stats rather than one computed from the argument.
 */
package me.odin.horyzencore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.world.VoidStructurePlacer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ModCommands {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds both literal command trees on the given dispatcher; each root is gated by the same
     * requires predicate called with 2, so the subcommands inherit that check.
     */
    private void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /horyzenvoid
        dispatcher.register(Commands.m_82127_("horyzenvoid")
            .requires(source -> source.m_6761_(2))
            .executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                Entity entity = source.m_81373_();
                // Only a ServerPlayer source is moved; a console or non-player entity source falls
                // through and returns 0 without any message.
                if (entity instanceof ServerPlayer player) {
                    ServerLevel targetLevel = source.m_81377_().m_129880_(VoidStructurePlacer.HORYZEN_VOID);
                    // The level lookup can return null when no level is loaded for that key, so
                    // the command fails with an error instead of passing null to the teleport
                    // call.
                    if (targetLevel == null) {
                        source.m_81352_(Component.m_237113_("Dimension not found."));
                        return 0;
                    }
                    // Targets the block-centred point x 0.5, y 66, z 0.5 and passes two values
                    // read from the player itself as the final arguments.
                    player.m_8999_(targetLevel, 0.5, 66, 0.5, player.m_146908_(), player.m_146909_());
                    source.m_288197_(() -> Component.m_237113_("Teleported to horyzen_void."), true);
                    return 1;
                }
                return 0;
            })
        );

        // /horyzencoins
        dispatcher.register(Commands.m_82127_("horyzencoins")
            .requires(source -> source.m_6761_(2))

            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    // The amount argument is declared with a minimum of 1, so input such as 0 or
                    // -5 is rejected by the parser before this lambda runs.
                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                    HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(target);
                    stats.addCoins(amount);
                    // Sync comes after the change so the client receives the updated value, not
                    // the old one.
                    HoryzenStatsSystem.syncToClient(target);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Added " + amount + " coins to " + target.m_7755_().getString() +
                        ". New balance: " + stats.getCoins()), true);
                    return 1;
                }))))

            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                    HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(target);
                    // The reported balance is whatever removeCoins leaves stored, which matters
                    // when the amount exceeds the current balance.
                    stats.removeCoins(amount);
                    HoryzenStatsSystem.syncToClient(target);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Removed " + amount + " coins from " + target.m_7755_().getString() +
                        ". New balance: " + stats.getCoins()), true);
                    return 1;
                }))))

            .then(Commands.m_82127_("set")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                    HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(target);
                    stats.setCoins(amount);
                    HoryzenStatsSystem.syncToClient(target);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Set coins of " + target.m_7755_().getString() +
                        " to " + stats.getCoins()), true);
                    return 1;
                }))))

            .then(Commands.m_82127_("get")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(target);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        target.m_7755_().getString() + " has " + stats.getCoins() + " coins."), false);
                    return 1;
                })))
        );
    }
}
