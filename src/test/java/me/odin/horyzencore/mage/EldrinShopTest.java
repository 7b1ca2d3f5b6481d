package me.odin.horyzencore.mage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class EldrinShopTest {
    /** Job 17: right-clicking Eldrin opens his shop; buying an offer takes its price in coins and gives the item; the result is shown. */
    @Test
    void eldrinShop() {
        // 3000 coins cover the 2500 offer and leave 500.
        TestGame.run("/horyzencoins set Dev 3000", "/tp Dev horyzencore:horyzen_lobby 138.5 86 55.5", "tick 25", "interact Eldrin");
        assertInstanceOf(EldrinMageScreen.class, TestGame.client().f_91080_);
        assertTrue(TestGame.run("screen").contains("\"Eldrin's Arcane Wares\""));
        int books = TestGame.count("minecraft:enchanted_book");

        // The first spell offer, Bubble Spray (2500): Iron's Spellbooks is not loaded, so its scroll item is missing
        // and the renamed fallback item is given.
        String out = TestGame.run("type RIGHT", "type ENTER", "screen");
        assertTrue(out.contains("Purchase Complete"), out);
        ServerPlayer p = TestGame.player();
        assertEquals(500, HoryzenStatsSystem.getStats(p).getCoins());
        assertEquals(books + 1, TestGame.count("minecraft:enchanted_book"));
        boolean named = false;
        // Scans the main inventory for a stack showing the fallback's display name.
        for (ItemStack s : p.m_150109_().f_35974_) named |= s.m_41786_().getString().equals("Bubble Spray");
        assertTrue(named);
    }

    /** Job 17: a purchase the coins don't cover is refused, on the screen and by the server. */
    @Test
    void purchaseRefusedWhenCoinsAreShort() {
        // 100 coins are far short of the 2500 offer.
        TestGame.run("/horyzencoins set Dev 100", "/tp Dev horyzencore:horyzen_lobby 138.5 86 55.5", "tick 25", "interact Eldrin");
        int books = TestGame.count("minecraft:enchanted_book");
        assertTrue(TestGame.run("type RIGHT", "type ENTER", "screen").contains("Not Enough Coins"));

        // With a stale balance on the client the request is sent, and the server refuses it.
        TestGame.run("close", "interact Eldrin");
        // Only the client's copy of the balance is raised, so the screen sends the request while
        // the server still holds 100.
        HoryzenStatsSystem.getStats(TestGame.client().f_91074_).setCoins(5000);
        String out = TestGame.run("type RIGHT", "type ENTER", "screen");
        assertTrue(out.contains("Not Enough Coins"), out);
        // The server balance is unchanged and no book is given.
        assertEquals(100, HoryzenStatsSystem.getStats(TestGame.player()).getCoins());
        assertEquals(books, TestGame.count("minecraft:enchanted_book"));
        TestGame.run("close");
    }
}
