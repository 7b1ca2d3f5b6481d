/*
 * Exercises the quest system through TestGame by writing a quest pool to the config file,
 * reloading it, then acting through commands, menus and packets while reading the rendered board
 * text. pool must run before a test relies on its quest titles; board opens /quests and returns
 * the screen dump that earned and readyCount parse. The config file and the round counter are
 * shared by all tests, so each pool gets ids no earlier pool used. restoreDefaults deletes the
 * file and reloads once all tests are done.
 */
package me.odin.horyzencore.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes;
import me.odin.horyzencore.reforge.ReforgeMenu;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ClickType;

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
        // Builds a prefix unique per call: the second call gives "t2_", so its zombie quest gets
        // the id "t2_zombie".
        String r = "t" + (++round) + "_";
        // %1$s is the prefix; %2$s is empty, or the spare entry with its leading comma so the
        // daily array stays valid JSON.
        Files.writeString(CONFIG, """
                {"daily_rerolls": 10, "claim_range": 8,
                 "daily_completion_bonus": {"coins": 0}, "weekly_completion_bonus": {"coins": 0},
                 "daily": [
                  {"id": "%1$szombie", "type": "KILL_ENTITY", "entity": "minecraft:zombie", "target": 1, "title": "Slay a zombie", "reward": {"coins": 37}},
                  {"id": "%1$sforge", "type": "REFORGE_ITEMS", "target": 1, "title": "Reforge once", "reward": {"coins": 5}},
                  {"id": "%1$sbox", "type": "OPEN_LOOTBOXES", "target": 1, "title": "Roll a box", "reward": {"coins": 5}}%2$s],
                 "weekly": [{"id": "%1$sweek", "type": "EARN_COINS", "target": 99999, "title": "Earn {n} coins"}]}
                """.formatted(r, spare ? ",\n{\"id\": \"" + r + "spare\", \"type\": \"EARN_COINS\", \"target\": 99999, \"title\": \"Spare quest\"}" : ""));
        // A failed reload would leave the previous pool active, so the test stops here instead.
        assertTrue(TestGame.run("/quests reload").contains("Quest config reloaded."));
        return r;
    }

    @AfterAll
    static void restoreDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        // Reloading with the file gone restores the built-in pool; "close" shuts any screen the
        // reload left open.
        TestGame.run("/quests reload", "close");
    }

    private static String board() {
        TestGame.run("/quests");
        // Checking the screen type first makes a board that failed to open fail here, not in a
        // later text check.
        assertInstanceOf(QuestScreen.class, TestGame.client().f_91080_);
        return TestGame.run("screen");
    }

    private static int coins() { return HoryzenStatsSystem.getStats(TestGame.player()).getCoins(); }

    private static void toQuestmaster() {
        TestGame.run("/tp Dev horyzencore:horyzen_lobby 95.5 88 32", "tick 40");
    }

    /** Job 21: quests roll per player, `/quests` opens the board, a zombie kill advances its quest and the coin quest by the coins paid, and the Questmaster's claim pays. */
    @Test
    void quests() throws Exception {
        pool(false);
        TestGame.run("/tp Dev minecraft:overworld 40 100 40", "tick 40");
        Mob zombie = TestGame.summon("zombie", 42, 100, 40);
        String board = board();
        assertTrue(board.contains("QUEST BOARD") && board.contains("Slay a zombie") && board.contains("Roll a box"), board);
        assertTrue(board.contains("Claim rewards and reroll at Questmaster Orin in the lobby."), board);
        // Takes the weekly coin-quest progress and the coin balance before the kill, so the kill's
        // effect can be measured.
        int earned = earned(board), paid = coins();
        TestGame.run("close");
        TestGame.kill(zombie);
        board = board();
        assertTrue(board.contains("\"1/1\"") && board.contains("\"Ready\""), board);
        paid = coins() - paid;
        // The weekly quest must rise by exactly the coins the kill paid: 0 before and 12 paid must
        // read "12/99999".
        assertTrue(paid > 0 && earned(board) == earned + paid, paid + " coins paid:\n" + board);

        toQuestmaster();
        assertTrue(TestGame.run("entities").contains("\"Questmaster Orin\""));
        int before = coins();
        String claimed = TestGame.click(board(), "Claim");
        assertTrue(claimed.contains("Quest complete: Slay a zombie (37 Coins)"), claimed);
        // The claim must pay exactly the 37 coins set for the zombie quest in pool.
        assertEquals(before + 37, coins());
        assertTrue(TestGame.run("screen").contains("\"Claimed\""));
        TestGame.run("close");
    }

    /** A reforge taken from the reforge menu and a lootbox roll each advance their quests. */
    @Test
    void reforgeAndLootboxRollAdvanceTheirQuests() throws Exception {
        pool(false);
        ServerPlayer p = TestGame.player();
        TestGame.run("tick 10", "/tp Dev minecraft:overworld 40 100 40", "/give Dev minecraft:golden_sword", "/give Dev minecraft:diamond 1");
        ReforgeMenu menu = new ReforgeMenu(0, p.m_150109_());
        menu.m_150399_(menuSlot("minecraft:golden_sword"), 0, ClickType.QUICK_MOVE, p);
        menu.m_150399_(menuSlot("minecraft:diamond"), 0, ClickType.QUICK_MOVE, p);
        // Menu slot 2 holds the result; quick-moving it takes the reforge, which should make only
        // the reforge quest Ready.
        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, p);
        assertEquals(1, readyCount(board()));

        TestGame.run("close", "/lootbox give Dev weapon 1");
        // Sends the roll packet directly rather than clicking, and the following tick lets the
        // server handle it.
        HoryzenWeaponLootboxes.CHANNEL.sendToServer(new HoryzenWeaponLootboxes.C2SStartRoll(HoryzenWeaponLootboxes.LootboxType.WEAPON));
        TestGame.run("tick", "close");
        assertEquals(2, readyCount(board()));
        TestGame.run("close");
    }

    /** The progress of the weekly "Earn 99999 coins" quest on the board. */
    private static int earned(String board) {
        // With pool(false) the weekly is the only quest whose target is 99999, so the first quoted
        // "N/99999" is its progress.
        Matcher m = Pattern.compile("\"(\\d+)/99999\"").matcher(board);
        assertTrue(m.find(), board);
        return Integer.parseInt(m.group(1));
    }

    private static int readyCount(String board) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts every match, even
        // one at the very end: two "Ready" give three pieces, hence 2.
        return board.split("\"Ready\"", -1).length - 1;
    }

    private static int menuSlot(String id) {
        int i = TestGame.slotOf(id);
        // Inventory index i below 9 maps to menu slot 30 + i (1 gives 31); higher indices map to i
        // - 6 (9 gives 3).
        return i < 9 ? 30 + i : i - 6;
    }

    /** Claims and rerolls are refused away from the Questmaster; at him a reroll swaps an unfinished daily for an unused one. */
    @Test
    void claimAndRerollNeedTheQuestmaster() throws Exception {
        pool(true);
        toQuestmaster();
        String board = board();
        assertTrue(board.contains("\"Reroll\"") && board.contains("10 rerolls"), board);
        TestGame.run("/tp Dev minecraft:overworld 40 100 40");
        // Clicks Reroll on the board text captured at the Questmaster after moving away, so the
        // server must check distance at click time.
        String refused = TestGame.click(board, "Reroll");
        assertTrue(refused.contains("Visit the Questmaster in the lobby to do that."), refused);
        assertFalse(TestGame.run("screen").contains("\"Reroll\""));

        toQuestmaster();
        board = board();
        // Four dailies fill three slots, so when "Spare quest" is not on the board it is the
        // unused one that the reroll must bring in.
        String missing = board.contains("Spare quest") ? null : "Spare quest";
        String rerolled = TestGame.click(board, "Reroll");
        assertTrue(rerolled.contains("minecraft:item.book.page_turn"), rerolled);
        String after = TestGame.run("screen");
        // One reroll lowers the count from the configured 10 to 9.
        assertTrue(after.contains("9 rerolls"), after);
        if (missing != null) assertTrue(after.contains(missing), after);
        TestGame.run("close");
    }

    /** `/quests reload` needs op; a broken quest file falls back to the built-in pool. */
    @Test
    void questsReloadNeedsOpAndBrokenFileFallsBack() throws Exception {
        assertFalse(TestGame.runWithoutOp("/quests reload").contains("Quest config reloaded."));
        // The broken file stays in place for the remaining tests; restoreDefaults removes it.
        Files.writeString(CONFIG, "{ not json");
        TestGame.run("/quests reload");
        assertEquals(10, QuestConfig.get().daily.size());
        assertTrue(board().contains("QUEST BOARD"));
        TestGame.run("close");
    }
}
