package me.odin.horyzencore.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.moblevel.MobLevelSystem;
import me.odin.horyzencore.origin.ClassChoiceTest;
import me.odin.horyzencore.origin.OriginClassSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

class StatsJobsTest {
    private static HoryzenStatsSystem.PlayerStats stats() { return HoryzenStatsSystem.getStats(TestGame.player()); }

    /** Summons a mob of that type at the player and kills it; returns the coins that paid. */
    private static int kill(String type) {
        return kill(TestGame.summon(type));
    }

    /** Job 4: key H opens the StatsScreen; + then Confirm buys a level with coins and raises the stat. */
    @Test
    void levelUpScreen() {
        ClassChoiceTest.ensureClass();
        TestGame.run("/horyzencoins set Dev 5000");
        // Price of one level at the player's current level, as the screen should show it.
        int strength = stats().getStaerke(), cost = HoryzenStatsSystem.getPreviewCostByLevel(stats().getLevel(), 1);
        TestGame.run("key key.horyzencore.open_stats");
        assertInstanceOf(StatsScreen.class, TestGame.client().f_91080_);
        // Strength's + at 336..349 x 202..215, Confirm around 410,368 (854x480 screen).
        assertTrue(TestGame.run("click 342 208", "screen").contains("\"" + cost + "\""));
        TestGame.run("click 410 368", "close");
        assertEquals(strength + 1, stats().getStaerke());
        assertEquals(5000 - cost, stats().getCoins());
        assertEquals(strength + 1, HoryzenStatsSystem.getStats(TestGame.client().f_91074_).getStaerke());
    }

    /** Buying levels is refused when coins are short (screen and packet) or a stat would pass 99. */
    @Test
    void levelUpRefused() {
        ClassChoiceTest.ensureClass();
        int strength = stats().getStaerke(), cost = HoryzenStatsSystem.getPreviewCostByLevel(stats().getLevel(), 1);
        // One coin short of the price, through the screen.
        TestGame.run("/horyzencoins set Dev " + (cost - 1), "key key.horyzencore.open_stats", "click 342 208", "click 410 368", "close");
        // The same purchase sent as a packet, past the screen's check, is refused by the server
        // too.
        Horyzencore.CHANNEL.sendToServer(new HoryzenStatsSystem.BuyLevelsC2SPacket(0, 1, 0, 0, 0, 0, 0, 0));
        assertEquals(strength, stats().getStaerke());
        assertEquals(cost - 1, stats().getCoins());
        TestGame.run("/horyzencoins set Dev 100000000");
        // 100 levels passes 99 whatever strength is now, so the purchase is refused and no coins
        // are taken.
        Horyzencore.CHANNEL.sendToServer(new HoryzenStatsSystem.BuyLevelsC2SPacket(0, 100, 0, 0, 0, 0, 0, 0));
        assertEquals(strength, stats().getStaerke());
        assertEquals(100000000, stats().getCoins());
    }

    /** Job 5: a kill pays first_kill coins the first time and repeat_kill after (horyzencore_coins.json defaults). */
    @Test
    void killCoins() {
        // In the void, where mobs have no level to scale the reward.
        TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31", "tick 10");
        boolean first = stats().getKillCount("minecraft:creeper") == 0;
        // 28 on the first creeper kill ever, 12 on every later one.
        assertEquals(first ? 28 : 12, kill("minecraft:creeper"));
        assertEquals(12, kill("minecraft:creeper"));
        assertEquals(HoryzenStatsSystem.getStats(TestGame.client().f_91074_).getCoins(), stats().getCoins());
    }

    /** The coin file: a missing repeat_kill pays first_kill, negatives pay 0, a broken file keeps the last values. */
    @Test
    void coinConfigFile() throws IOException {
        TestGame.run("tick 10");
        Path file = Paths.get("config", "horyzencore_coins.json");
        try {
            // default_coins -4 pays 0 for unlisted mobs; the pig has no repeat_kill, so repeats
            // pay 31.
            Files.writeString(file, "{\"default_coins\":-4,\"entity_rewards\":{\"minecraft:pig\":{\"first_kill\":31}}}");
            // Reloads the coin file.
            HoryzenStatsSystem.initCommon(null);
            assertEquals(31, kill("minecraft:pig"));
            Files.writeString(file, "{ broken");
            HoryzenStatsSystem.initCommon(null);
            // The broken file changes nothing: the pig still pays 31 and the cow 0.
            assertEquals(31, kill("minecraft:pig"));
            assertEquals(0, kill("minecraft:cow"));
        } finally {
            Files.deleteIfExists(file);
            HoryzenStatsSystem.initCommon(null);
        }
        // Reloading after the delete writes the default file again.
        assertTrue(Files.exists(file));
    }

    /** A higher-level mob pays more coins than a low-level one: the level's coin multiplier applies. */
    @Test
    void mobLevelScalesKillCoins() {
        TestGame.run("tick 10");
        ServerPlayer p = TestGame.player();
        int[] saved = OriginClassSystem.statsArray(stats());
        // Locale.ROOT keeps a '.' decimal point in the command whatever the machine's locale.
        String back = String.format(java.util.Locale.ROOT, "/tp Dev %s %.1f %.1f %.1f",
                p.m_9236_().m_46472_().m_135782_(), p.m_20185_(), p.m_20186_(), p.m_20189_());
        try {
            // Makes sure both later kills are repeat kills, so only the mob level differs.
            if (stats().getKillCount("minecraft:zombie") == 0) kill("minecraft:zombie");
            TestGame.run("/tp Dev minecraft:overworld 0 100 0");
            // Low stats for the first zombie, high for the second; the level assert checks that
            // their levels differ.
            OriginClassSystem.applyStatsArray(stats(), new int[] {8, 8, 8, 8, 8, 8, 8, 8});
            Entity low = TestGame.summon("minecraft:zombie");
            int lowCoins = kill(low);
            OriginClassSystem.applyStatsArray(stats(), new int[] {99, 99, 99, 99, 99, 99, 99, 99});
            Entity high = TestGame.summon("minecraft:zombie");
            int highCoins = kill(high);
            assertTrue(MobLevelSystem.getLevel(high) > MobLevelSystem.getLevel(low));
            assertTrue(highCoins > lowCoins, lowCoins + " vs " + highCoins);
        } finally {
            OriginClassSystem.applyStatsArray(stats(), saved);
            // The restored stats are pushed to the client as well.
            HoryzenStatsSystem.syncToClient(p);
            TestGame.run(back);
        }
    }

    private static int kill(Entity mob) {
        int before = stats().getCoins();
        TestGame.kill(mob);
        return stats().getCoins() - before;
    }

    /** Job 6: the HUD shows the coin count and a +N / -N popup when it changes. */
    @Test
    void coinHud() {
        String hud = TestGame.run("/horyzencoins set Dev 5000", "tick 30", "hud");
        assertTrue(hud.contains("\"5000\""), hud);
        assertTrue(TestGame.run("/horyzencoins add Dev 7", "hud").contains("\"+7\""));
        hud = TestGame.run("/horyzencoins remove Dev 12", "hud");
        // 5000 + 7 - 12 = 4995, with the -12 popup.
        assertTrue(hud.contains("\"4995\"") && hud.contains("\"-12\""), hud);
    }
}
