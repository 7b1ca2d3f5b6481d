package me.odin.horyzencore.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.stats.HoryzenStatsSystem.PlayerStats;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

class PlayerStatsTest {
    private static final String MOB = "horyzencore:core_test_mob";

    /** Job 2: player stats capability: attached, saved, copied on respawn, synced to the client, applied to attributes on login, respawn and dimension change. */
    @Test
    void playerStatsCapability() {
        TestGame.run("/tp Dev minecraft:overworld 0.5 70 0.5");
        ServerPlayer p = TestGame.player();
        assertTrue(p.getCapability(HoryzenStatsSystem.PLAYER_STATS).isPresent());
        PlayerStats saved = new PlayerStats();
        // Snapshot of the stats, restored in finally so later tests see them unchanged.
        saved.copyFrom(HoryzenStatsSystem.getStats(p));
        try {
            int kraft = saved.getKraft() + 3;
            HoryzenStatsSystem.getStats(p).setKraft(kraft);
            // The kill count must survive the relog and the death as well as kraft.
            HoryzenStatsSystem.getStats(p).addKill(MOB);
            TestGame.run("relog"); // saved with the player, loaded and applied at login
            assertApplied(kraft);
            assertEquals(saved.getKillCount(MOB) + 1, HoryzenStatsSystem.getStats(TestGame.player()).getKillCount(MOB));

            HoryzenStatsSystem.getStats(TestGame.player()).setKraft(kraft + 2);
            TestGame.run("die"); // copied to the respawned player and applied
            assertApplied(kraft + 2);
            assertEquals(saved.getKillCount(MOB) + 1, HoryzenStatsSystem.getStats(TestGame.player()).getKillCount(MOB));

            HoryzenStatsSystem.getStats(TestGame.player()).setKraft(kraft + 4);
            TestGame.run("/tp Dev horyzencore:horyzen_lobby 78.5 86 68.5"); // applied on the dimension change
            assertApplied(kraft + 4);
        } finally {
            HoryzenStatsSystem.getStats(TestGame.player()).copyFrom(saved);
            TestGame.run("/tp Dev minecraft:overworld 0.5 70 0.5");
        }
        // After the restore and a further dimension change, the saved kraft is applied again.
        assertApplied(saved.getKraft());
    }

    /** Max health follows the server's kraft, and the client's copy of the stats matches. */
    private static void assertApplied(int kraft) {
        ServerPlayer p = TestGame.player();
        PlayerStats server = HoryzenStatsSystem.getStats(p), client = HoryzenStatsSystem.getStats(TestGame.client().f_91074_);
        assertEquals(kraft, server.getKraft());
        // Max health's base value must equal the current kraft value the stats system computes.
        assertEquals(HoryzenStatsSystem.getCurrentValue(p, "kraft"), p.m_21051_(Attributes.f_22276_).getBaseValue(), 1e-9);
        assertEquals(kraft, client.getKraft());
        assertEquals(server.getCoins(), client.getCoins());
        assertEquals(server.isClassChosen(), client.isClassChosen());
    }
}
