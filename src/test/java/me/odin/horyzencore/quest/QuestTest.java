package me.odin.horyzencore.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes;
import me.odin.horyzencore.reforge.ReforgeMenu;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.registries.ForgeRegistries;

class QuestTest {
    private static final Path CONFIG = Paths.get("config", "horyzencore_quests.json");
    private static int round;

    /**
     * Writes a quest pool whose ids are new, then reloads it: the player's vanished quests are replaced
     * by fresh ones from it. The three default-sized daily slots take the three templates named here
     * (plus, when {@code spare}, a fourth that one of them leaves unused).
     */
    private static String pool(boolean spare) throws Exception {
        TestGame.get();
        String r = "t" + (++round) + "_";
        Files.writeString(CONFIG, """
                {"daily_rerolls": 10, "claim_range": 8,
                 "daily_completion_bonus": {"coins": 0}, "weekly_completion_bonus": {"coins": 0},
                 "daily": [
                  {"id": "%1$szombie", "type": "KILL_ENTITY", "entity": "minecraft:zombie", "target": 1, "title": "Slay a zombie", "reward": {"coins": 37}},
                  {"id": "%1$sforge", "type": "REFORGE_ITEMS", "target": 1, "title": "Reforge once", "reward": {"coins": 5}},
                  {"id": "%1$sbox", "type": "OPEN_LOOTBOXES", "target": 1, "title": "Roll a box", "reward": {"coins": 5}}%2$s],
                 "weekly": [{"id": "%1$sweek", "type": "KILL_MOBS", "target": 500, "title": "Slay {n} monsters"}]}
                """.formatted(r, spare ? ",\n{\"id\": \"" + r + "spare\", \"type\": \"EARN_COINS\", \"target\": 99999, \"title\": \"Spare quest\"}" : ""));
        assertTrue(TestGame.run("/quests reload").contains("Quest config reloaded."));
        return r;
    }

    @AfterAll
    static void restoreDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        TestGame.run("/quests reload", "close");
    }

    private static String board() {
        TestGame.run("/quests");
        assertInstanceOf(QuestScreen.class, TestGame.client().f_91080_);
        return TestGame.run("screen");
    }

    /** Clicks the centre of the first drawn text equal to {@code label} on the open screen. */
    static String clickText(String screen, String label) {
        for (String line : screen.split("\n")) {
            if (line.startsWith("text ") && line.endsWith(" \"" + label + "\"")) {
                String[] xy = line.split(" ")[1].split(",");
                return TestGame.run("click " + (Integer.parseInt(xy[0]) + 3) + " " + (Integer.parseInt(xy[1]) + 3), "tick");
            }
        }
        throw new AssertionError("No \"" + label + "\" on the screen:\n" + screen);
    }

    /** Summons a zombie beside the player in the overworld; returns its entity id. */
    static String summonZombie() {
        TestGame.run("/tp Dev minecraft:overworld 40 100 40", "/summon minecraft:zombie 42 100 40");
        String id = null;
        for (String line : TestGame.run("entities").split("\n")) {
            if (line.contains(" minecraft:zombie ")) id = line.split(" ")[1];
        }
        return id;
    }

    private static int coins() { return HoryzenStatsSystem.getStats(TestGame.player()).getCoins(); }

    private static void toQuestmaster() {
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 95.5 88 32", "tick 40");
    }

    /** Job 21: quests roll per player, `/quests` opens the board, a zombie kill advances its quest and the Questmaster's claim pays. */
    @Test
    void quests() throws Exception {
        pool(false);
        String zombie = summonZombie();
        String board = board();
        assertTrue(board.contains("QUEST BOARD") && board.contains("Slay a zombie") && board.contains("Roll a box"), board);
        assertTrue(board.contains("Claim rewards and reroll at Questmaster Orin in the lobby."), board);
        TestGame.run("close", "attack " + zombie + " 1000");
        board = board();
        assertTrue(board.contains("\"1/1\"") && board.contains("\"Ready\""), board);

        toQuestmaster();
        assertTrue(TestGame.run("entities").contains("\"Questmaster Orin\""));
        int before = coins();
        String claimed = clickText(board(), "Claim");
        assertTrue(claimed.contains("Quest complete: Slay a zombie (37 Coins)"), claimed);
        assertEquals(before + 37, coins());
        assertTrue(TestGame.run("screen").contains("\"Claimed\""));
        TestGame.run("close");
    }

    /** Issue 11: a reforge taken from the reforge menu and a lootbox roll each advance their quests. */
    @Test
    void reforgeAndLootboxRollAdvanceTheirQuests() throws Exception {
        pool(false);
        ServerPlayer p = TestGame.player();
        TestGame.run("tick 10", "/tp Dev minecraft:overworld 40 100 40", "/give Dev minecraft:golden_sword", "/give Dev minecraft:diamond 1");
        ReforgeMenu menu = new ReforgeMenu(0, p.m_150109_());
        menu.m_150399_(menuSlot(p, "minecraft:golden_sword"), 0, ClickType.QUICK_MOVE, p);
        menu.m_150399_(menuSlot(p, "minecraft:diamond"), 0, ClickType.QUICK_MOVE, p);
        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, p);
        assertEquals(1, readyCount(board()));

        TestGame.run("close", "/lootbox give Dev weapon 1");
        HoryzenWeaponLootboxes.CHANNEL.sendToServer(new HoryzenWeaponLootboxes.C2SStartRoll(HoryzenWeaponLootboxes.LootboxType.WEAPON));
        TestGame.run("tick", "close");
        assertEquals(2, readyCount(board()));
        TestGame.run("close");
    }

    private static int readyCount(String board) {
        return board.split("\"Ready\"", -1).length - 1;
    }

    private static int menuSlot(ServerPlayer p, String id) {
        for (int i = 0; i < 36; i++) {
            if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(p.m_150109_().m_8020_(i).m_41720_())))) return i < 9 ? 30 + i : i - 6;
        }
        throw new AssertionError("No " + id);
    }

    /** Claims and rerolls are refused away from the Questmaster; at him a reroll swaps an unfinished daily for an unused one. */
    @Test
    void claimAndRerollNeedTheQuestmaster() throws Exception {
        pool(true);
        toQuestmaster();
        String board = board();
        assertTrue(board.contains("\"Reroll\"") && board.contains("10 rerolls"), board);
        TestGame.run("/tp Dev minecraft:overworld 40 100 40");
        String refused = clickText(board, "Reroll");
        assertTrue(refused.contains("Visit the Questmaster in the lobby to do that."), refused);
        assertFalse(TestGame.run("screen").contains("\"Reroll\""));

        toQuestmaster();
        board = board();
        String missing = board.contains("Spare quest") ? null : "Spare quest";
        String rerolled = clickText(board, "Reroll");
        assertTrue(rerolled.contains("minecraft:item.book.page_turn"), rerolled);
        String after = TestGame.run("screen");
        assertTrue(after.contains("9 rerolls"), after);
        if (missing != null) assertTrue(after.contains(missing), after);
        TestGame.run("close");
    }

    /** `/quests reload` needs op; a broken quest file falls back to the built-in pool. */
    @Test
    void questsReloadNeedsOpAndBrokenFileFallsBack() throws Exception {
        TestGame.get().server.setPlayerPermissionLevel(0);
        try {
            assertFalse(TestGame.run("/quests reload").contains("Quest config reloaded."));
        } finally {
            TestGame.get().server.setPlayerPermissionLevel(4);
        }
        Files.writeString(CONFIG, "{ not json");
        TestGame.run("/quests reload");
        assertEquals(10, QuestConfig.get().daily.size());
        assertTrue(board().contains("QUEST BOARD"));
        TestGame.run("close");
    }
}
