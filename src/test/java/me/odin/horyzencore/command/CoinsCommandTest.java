/*
 * Drives /horyzencoins through console lines and checks the replies, the server-side balance and
 * the client copy. The tests share one player, so each one sets a known balance before it checks
 * anything.
 */
package me.odin.horyzencore.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

class CoinsCommandTest {
    private static int coins() { return HoryzenStatsSystem.getStats(TestGame.player()).getCoins(); }

    /** Job 7: /horyzencoins set, add, remove and get change and report the player's coins, synced to the client. */
    @Test
    void horyzencoinsCommand() {
        assertTrue(TestGame.run("/horyzencoins set Dev 50").contains("Set coins of Dev to 50"));
        assertTrue(TestGame.run("/horyzencoins add Dev 25").contains("Added 25 coins to Dev. New balance: 75"));
        // The balance stops at zero instead of going negative: 75 − 100 gives 0.
        assertTrue(TestGame.run("/horyzencoins remove Dev 100").contains("Removed 100 coins from Dev. New balance: 0"));
        assertEquals(0, coins());
        TestGame.run("/horyzencoins add Dev 30");
        assertTrue(TestGame.run("/horyzencoins get Dev").contains("Dev has 30 coins."));
        // Reading the client player's stats proves the new balance was synced, not only stored on
        // the server.
        assertEquals(30, HoryzenStatsSystem.getStats(TestGame.client().f_91074_).getCoins());
        // Amounts below the argument's minimum are refused.
        TestGame.run("/horyzencoins add Dev 0", "/horyzencoins set Dev -5");
        // Both refused lines leave the balance unchanged at 30.
        assertEquals(30, coins());
    }

    /** /horyzencoins needs permission level 2. */
    @Test
    void horyzencoinsRefusedWithoutPermission() {
        TestGame.run("/horyzencoins set Dev 10");
        // runWithoutOp puts the permission level back to 4 in its finally block, so later tests
        // keep operator rights.
        String out = TestGame.runWithoutOp("/horyzencoins set Dev 999", "/horyzencoins get Dev");
        // The output is passed as the failure message, to show what the refused commands replied.
        assertEquals(10, coins(), out);
    }
}
