package me.odin.horyzencore.progression;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.npc.DialogueSessions;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.skilltree.SkillTreeSystem;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Class-reset open/apply logic. Opening the class picker starts a short
 * session; on confirm the token is consumed and the player's invested points
 * are transferred from the old class to the new one.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClassResetSystem {

    /**
     * Ten minutes: a reset session opened longer ago than this is dropped when the confirm packet
     * arrives.
     */
    private static final long SESSION_MS = 10 * 60 * 1000L;
    private static final Map<UUID, Long> SESSIONS = new ConcurrentHashMap<>();

    private ClassResetSystem() {}

    public static void openFor(ServerPlayer player) {
        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(player);
        if (!stats.isClassChosen()) {
            player.m_213846_(Component.m_237113_(
                    "You don't have a class yet \u2013 talk to Ragon first.").m_130940_(ChatFormatting.RED));
            return;
        }
        // The timestamp is what applyReset checks, so a confirm packet is only honoured after
        // openFor has run for this player.
        SESSIONS.put(player.m_20148_(), System.currentTimeMillis());
        DialogueSessions.grantClassSelect(player);
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Horyzencore.OpenClassGuiS2CPacket(true));
    }

    /**
     * Server packet handler: switches the player to {@code chosen}, setting each
     * stat to the new class base plus the points invested under the old class.
     */
    public static void applyReset(ServerPlayer player, HoryzenStatsSystem.PlayerStats stats,
                                  OriginClassSystem.CharacterClassData chosen) {
        try { // guarantee the sync below runs even when we bail out
        // The session is removed before any other check, so one opening allows at most one apply
        // attempt, even one that fails on the token or the same class.
        Long opened = SESSIONS.remove(player.m_20148_());
        if (opened == null || System.currentTimeMillis() - opened > SESSION_MS) return;

        // This check runs before the token is consumed, so picking the current class costs nothing
        // but still closes the session.
        if (chosen.id.equals(stats.getChosenClass())) {
            player.m_213846_(Component.m_237113_(
                    "That is already your class \u2013 your token was not used.").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        // Creative players pass here without losing a token (see consumeOne).
        if (!ProgressionItems.consumeOne(player, ProgressionItems.CLASS_RESET_TOKEN.get())) {
            player.m_213846_(Component.m_237113_(
                    "You need a Class Reset Token in your inventory.").m_130940_(ChatFormatting.RED));
            return;
        }

        // Capture the old class base before the chosen class is changed.
        int[] oldBase = OriginClassSystem.classBaseStats(stats.getChosenClass());
        // Invested points are read against the old base, so the class must not change before
        // transfer runs.
        int[] current = OriginClassSystem.statsArray(stats);
        int[] newBase = OriginClassSystem.classBaseStats(chosen.id);

        int[] result = transfer(oldBase, current, newBase);
        // The stats array is written before the class id changes, and applyStats runs after both
        // so it sees the final values.
        OriginClassSystem.applyStatsArray(stats, result);
        stats.setChosenClass(chosen.id);
        stats.setClassChosen(true);

        HoryzenStatsSystem.applyStats(player);
        // Grant the new class's dodge skill.
        OriginClassSystem.grantDodgeSkill(player, chosen.dodgeSkill);
        SkillTreeSystem.onClassChanged(player);

        player.m_6330_(SoundEvents.f_12513_, SoundSource.PLAYERS, 0.7F, 1.2F);
        player.m_213846_(
                Component.m_237113_("\u2726 You are now a ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(chosen.displayName)
                                .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                        .m_7220_(Component.m_237113_(". Your invested points were kept.")
                                .m_130940_(ChatFormatting.GOLD)));
        } finally {
            // Runs on every exit path, early returns included, so the client view always matches
            // server state.
            HoryzenStatsSystem.syncToClient(player);
        }
    }

    /**
     * Moves the points invested above {@code oldBase} onto {@code newBase}.
     * Each stat is capped at 99; any excess is spread one point at a time over
     * the stats that are still below the cap.
     */
    static int[] transfer(int[] oldBase, int[] current, int[] newBase) {
        // Worked example: old base 10, current 25, new base 90 gives 90 + 15 = 105; the stat is
        // capped at 99 and 6 points go to overflow.
        final int max = 99;
        int[] result = new int[newBase.length];
        int overflow = 0;
        for (int i = 0; i < newBase.length; i++) {
            // Stats below the old base count as zero invested, so the new class base is never
            // lowered.
            int invested = Math.max(0, current[i] - oldBase[i]);
            int v = newBase[i] + invested;
            if (v > max) {
                overflow += v - max;
                v = max;
            }
            result[i] = v;
        }
        // Redistribute overflow into stats that still have headroom.
        int guard = 0;
        // Each pass adds at most one point per stat below the cap; the guard bounds the loop at
        // 10000 passes.
        while (overflow > 0 && guard++ < 10000) {
            boolean placed = false;
            for (int i = 0; i < result.length && overflow > 0; i++) {
                if (result[i] < max) { result[i]++; overflow--; placed = true; }
            }
            // When every stat is at 99, any remaining overflow is discarded and the total shrinks.
            if (!placed) break; // everything at the cap
        }
        return result;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A player who logs out mid-session must open the picker again after rejoining.
        SESSIONS.remove(event.getEntity().m_20148_());
    }
}
