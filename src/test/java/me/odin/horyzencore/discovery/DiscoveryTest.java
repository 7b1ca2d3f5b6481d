/*
 * Tests biome, milestone and creature discoveries and their banners by writing
 * horyzencore_discoveries.json, reloading it through /discoveries reload, and moving the shared
 * player into new biomes. Each test deletes the file afterwards and reloads, so the next test runs
 * on the built-in defaults. Coin checks use "at least", because one teleport can trigger more than
 * one payment.
 */
package me.odin.horyzencore.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

class DiscoveryTest {
    private static final Path CONFIG = Paths.get("config", "horyzencore_discoveries.json");

    @AfterEach
    void restoreDefaults() throws Exception {
        // With no file, the reload falls back to the built-in defaults.
        Files.deleteIfExists(CONFIG);
        TestGame.run("/discoveries reload");
    }

    private static void config(String json) throws Exception {
        // The game is started before the write, so the config folder already exists and is not
        // wiped afterwards.
        TestGame.get();
        Files.writeString(CONFIG, json);
        assertTrue(TestGame.run("/discoveries reload").contains("Discovery config reloaded."));
    }

    private static int coins() { return HoryzenStatsSystem.getStats(TestGame.player()).getCoins(); }

    /** Teleports into an overworld biome the player has not discovered yet and lets the periodic check run (after a relog, which clears banners still queued). */
    static String enterNewBiome() {
        TestGame.run("relog", "/tp Dev minecraft:overworld 10 100 10");
        // Twelve probe points lie 512 blocks apart along x (x = 10, 522, ... 5642); the first one
        // in an undiscovered biome is used.
        for (int band = 0; band < 12; band++) {
            BlockPos pos = new BlockPos(band * 512 + 10, 100, 10);
            ResourceLocation biome = TestGame.player().m_284548_().m_204166_(pos).m_203543_().orElseThrow().m_135782_();
            if (!DiscoverySystem.hasDiscoveredBiome(TestGame.player(), biome)) {
                // The returned text holds everything seen during the 20 ticks, including the
                // discovery sound.
                return TestGame.run("/tp Dev " + pos.m_123341_() + " 100 10", "tick 20");
            }
        }
        throw new AssertionError("every overworld biome is discovered already");
    }

    /** Job 22: entering a new biome pays its coins and shows the discovery banner; `/discoveries` counts it. */
    @Test
    void discovery() throws Exception {
        // The count and the coins are read before the move, so the single new biome can be
        // measured.
        int biomes = DiscoverySystem.discoveredBiomes(TestGame.player());
        int before = coins();
        String seen = enterNewBiome();
        assertTrue(seen.contains("[sound] minecraft:ui.toast.challenge_complete"), seen);
        assertEquals(biomes + 1, DiscoverySystem.discoveredBiomes(TestGame.player()));
        assertTrue(coins() >= before + 150, "coins " + before + " -> " + coins());
        // The banner shows the reward and the new count out of 14.
        assertTrue(TestGame.awaitHud("REGION DISCOVERED").contains("+150 Coins   " + (biomes + 1) + "/14 Biomes"));
        assertTrue(TestGame.run("/discoveries").contains("Biomes: " + (biomes + 1) + "/14"));
    }

    /** A milestone pays its coins and items once, with a chat line and a banner. */
    @Test
    void milestonePaysItsReward() throws Exception {
        TestGame.run("tick 10"); // after the first join's delayed inventory clear
        // The milestone is keyed to the very next count, so the next new biome reaches it.
        int next = DiscoverySystem.discoveredBiomes(TestGame.player()) + 1;
        // Setting default_biome_coins to 0 leaves the milestone as the only coin reward.
        config("{\"default_biome_coins\": 0, \"biome_milestones\": {\"" + next + "\": {\"coins\": 77, \"items\": [{\"id\": \"minecraft:emerald\", \"count\": 3}]}}}");
        int before = coins(), emeralds = TestGame.count("minecraft:emerald");
        String seen = enterNewBiome();
        // The check stops after "3x ", because the item's display name follows.
        assertTrue(seen.contains("✦ Milestone: " + next + " biomes discovered → 77 Coins, 3x "), seen);
        assertTrue(coins() >= before + 77);
        assertEquals(emeralds + 3, TestGame.count("minecraft:emerald"));
        assertTrue(TestGame.awaitHud("MILESTONE REACHED").contains(next + " Biomes discovered"));
    }

    /** Creature discoveries pay on the first kill of a type only when enabled. */
    @Test
    void creatureDiscoveriesWhenEnabled() throws Exception {
        // With the defaults, /discoveries shows no creature line.
        assertFalse(TestGame.run("/discoveries").contains("Creatures:"));
        config("{\"enable_mob_discoveries\": true, \"mob_coin_overrides\": {\"minecraft:drowned\": 55}}");
        String creatures = TestGame.run("/discoveries");
        assertTrue(creatures.contains("Creatures: "), creatures);
        // The regex pulls the current creature count out of the multi-line reply.
        int count = Integer.parseInt(creatures.replaceAll("(?s).*Creatures: (\\d+).*", "$1"));
        int before = coins();
        TestGame.run("/tp Dev minecraft:overworld 10 100 10");
        TestGame.kill(TestGame.summon("drowned", 12, 100, 10));
        assertTrue(TestGame.run("/discoveries").contains("Creatures: " + (count + 1)));
        // The override makes the first drowned kill worth at least 55 coins.
        assertTrue(coins() >= before + 55);
    }

    /** `/discoveries reload` needs op; a broken config file falls back to the built-in defaults. */
    @Test
    void discoveriesReloadNeedsOpAndBrokenFileFallsBack() throws Exception {
        // A milestone at 99 biomes is out of reach, so it stays the next one listed.
        config("{\"biome_milestones\": {\"99\": {\"coins\": 1}}}");
        assertTrue(TestGame.run("/discoveries").contains("Next milestone: 99 biomes → 1 Coins"));
        // [1, 2] is valid JSON but an array, not an object.
        Files.writeString(CONFIG, "[1, 2]");
        // Without op the reload is refused, so the 99 milestone stays loaded until the op reload
        // below.
        assertFalse(TestGame.runWithoutOp("/discoveries reload").contains("Discovery config reloaded."));
        assertTrue(TestGame.run("/discoveries reload").contains("Discovery config reloaded."));
        // After the op reload of the broken file, the defaults no longer list the 99 milestone.
        assertFalse(TestGame.run("/discoveries").contains("99 biomes"));
    }

    /** Job 45: the client draws each discovery kind's banner from the packet, and none while banners are off. */
    @Test
    void discoveryBanners() throws Exception {
        TestGame.run("relog");
        // Sending the packet directly tests only the client drawing, without any real discovery.
        DiscoveryToastS2CPacket.send(TestGame.player(), Component.m_237113_("Test Warden"), 0, DiscoveryToastS2CPacket.Kind.BOSS, "1 Creatures");
        TestGame.run("tick");
        String hud = TestGame.awaitHud("GREAT ENEMY SIGHTED");
        assertTrue(hud.contains("\"Test Warden\"") && hud.contains("\"1 Creatures\""), hud);
        HoryzenClientConfig.set(HoryzenClientConfig.DISCOVERY_BANNERS, false);
        try {
            DiscoveryToastS2CPacket.send(TestGame.player(), Component.m_237113_("Hidden"), 5, DiscoveryToastS2CPacket.Kind.CREATURE, "");
            TestGame.run("tick", "hud");
            // Banners play in wall-clock time, so the test waits real time before it checks that
            // none appeared.
            Thread.sleep(700);
            assertFalse(TestGame.run("hud").contains("NEW CREATURE RECORDED"));
        } finally {
            // Banners are turned back on even if the check fails, so later tests still see them.
            HoryzenClientConfig.set(HoryzenClientConfig.DISCOVERY_BANNERS, true);
        }
    }
}
