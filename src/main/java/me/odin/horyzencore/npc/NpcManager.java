/*
 * Registers the spawnnpc command, gated by m_6761_(2), which places an NPC from a named preset at
 * given coordinates and rotation in a chosen dimension. Presets map a lowercase key to a display
 * name and a skin owner UUID. The handler checks the preset, then the dimension, then entity
 * creation, reporting the first failure and returning 0. It returns 1 only after the NPC has been
 * positioned, configured and added to the level.
 */
package me.odin.horyzencore.npc;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class NpcManager {

    /**
     * A preset supplies only name and skin; no dialogue id is set, so a spawned NPC stays inert
     * until one is assigned.
     */
    private record NpcPreset(String displayName, UUID skinUUID) {}

    /**
     * Keys must be lowercase, since the command lowercases the typed name before looking it up.
     */
    private static final Map<String, NpcPreset> PRESETS = new HashMap<>();
    static {
        PRESETS.put("ragon", new NpcPreset("Ragon, the great",
                UUID.fromString("4f1c2a3b-5d6e-4f70-8a91-b2c3d4e5f601")));
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Each argument is a required child of the one before, and only the pitch node executes,
        // so all seven must be given, e.g. spawnnpc Ragon minecraft:overworld 0 64 0 90 0.
        // Brigadier rejects a yaw outside −360..360 or a pitch outside −90..90 before the handler
        // runs.
        event.getDispatcher().register(
                Commands.m_82127_("spawnnpc")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("preset", StringArgumentType.word())
                                .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                                .then(Commands.m_82129_("yaw", FloatArgumentType.floatArg(-360f, 360f))
                                                                        .then(Commands.m_82129_("pitch", FloatArgumentType.floatArg(-90f, 90f))
                                                                                .executes(ctx -> {

                                                                                    // Lowercasing makes the preset name
                                                                                    // case-insensitive, so Ragon and RAGON both find
                                                                                    // ragon.
                                                                                    String     presetName = StringArgumentType.getString(ctx, "preset").toLowerCase();
                                                                                    ResourceLocation dimId = ResourceLocationArgument.m_107011_(ctx, "dimension");
                                                                                    double       x         = DoubleArgumentType.getDouble(ctx, "x");
                                                                                    double       y         = DoubleArgumentType.getDouble(ctx, "y");
                                                                                    double       z         = DoubleArgumentType.getDouble(ctx, "z");
                                                                                    float        yaw       = FloatArgumentType.getFloat(ctx, "yaw");
                                                                                    float        pitch     = FloatArgumentType.getFloat(ctx, "pitch");

                                                                                    NpcPreset preset = PRESETS.get(presetName);
                                                                                    if (preset == null) {
                                                                                        ctx.getSource().m_81352_(
                                                                                                Component.m_237113_("Unknown preset: " + presetName));
                                                                                        return 0;
                                                                                    }

                                                                                    // The dimension id is turned into a level key and
                                                                                    // looked up on the server; an id with no matching
                                                                                    // level gives null and an error.
                                                                                    ResourceKey<Level> key =
                                                                                            ResourceKey.m_135785_(
                                                                                                    Registries.f_256858_,
                                                                                                    dimId);
                                                                                    ServerLevel level = ctx.getSource().m_81377_().m_129880_(key);
                                                                                    if (level == null) {
                                                                                        ctx.getSource().m_81352_(
                                                                                                Component.m_237113_("Dimension not found."));
                                                                                        return 0;
                                                                                    }

                                                                                    // The entity is created for the target level through
                                                                                    // the registered type; a null result is reported
                                                                                    // instead of spawned.
                                                                                    HoryzenNpcEntity npc =
                                                                                            NpcRegistry.NPC.get().m_20615_(level);
                                                                                    if (npc == null) {
                                                                                        ctx.getSource().m_81352_(
                                                                                                Component.m_237113_("Failed to create NPC."));
                                                                                        return 0;
                                                                                    }

                                                                                    // Position and rotation are set before the entity is
                                                                                    // added, so it appears at the requested place; the
                                                                                    // skin UUID makes the renderer fetch that player's
                                                                                    // skin.
                                                                                    npc.m_7678_(x, y, z, yaw, pitch);
                                                                                    npc.setNpcName(preset.displayName());
                                                                                    npc.setSkinOwnerUUID(preset.skinUUID());
                                                                                    npc.m_21530_();
                                                                                    npc.m_20331_(true);
                                                                                    // Nothing is added until every check has passed, so
                                                                                    // a failed command leaves no entity behind.
                                                                                    level.m_7967_(npc);

                                                                                    ctx.getSource().m_288197_(
                                                                                            () -> Component.m_237113_(
                                                                                                    "Spawned NPC " + preset.displayName()),
                                                                                            true);
                                                                                    // 1 is the success count; each failure branch above
                                                                                    // returns 0.
                                                                                    return 1;
                                                                                })))))))));
    }
}
