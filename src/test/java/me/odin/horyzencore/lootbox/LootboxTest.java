package me.odin.horyzencore.lootbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.lootbox.HoryzenWeaponLootboxes.LootboxType;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.server.level.ServerPlayer;

class LootboxTest {
    /** Goes to Dennis in the lobby and right-clicks him. */
    static String dennis() {
        // The 25 ticks give the teleport time to load Dennis before he is clicked.
        return TestGame.run("close", "/tp Dev horyzencore:horyzen_lobby 98.5 88 33.5", "tick 25", "interact Dennis");
    }

    /** Job 18: /lootbox give, then Dennis → Open boxes → the overview → a roll, whose reward is given (an armor box gives the diamond set). */
    @Test
    void lootboxes() {
        ServerPlayer p = TestGame.player();
        // Box counts persist between tests, so every check is relative to this starting count.
        int armorBoxes = HoryzenWeaponLootboxes.getBoxes(p, LootboxType.ARMOR);
        TestGame.run("/lootbox give Dev armor 2");
        assertEquals(armorBoxes + 2, HoryzenWeaponLootboxes.getBoxes(p, LootboxType.ARMOR));
        String[] set = {"minecraft:diamond_helmet", "minecraft:diamond_chestplate", "minecraft:diamond_leggings", "minecraft:diamond_boots"};
        int[] before = new int[4];
        for (int i = 0; i < 4; i++) before[i] = TestGame.count(set[i]);

        dennis();
        assertInstanceOf(HoryzenLootboxShopClient.DennisMenuScreen.class, TestGame.client().f_91080_);
        TestGame.run("click 350 240"); // "Open boxes"
        assertInstanceOf(HoryzenWeaponLootboxesClient.OverviewScreen.class, TestGame.client().f_91080_);
        // The overview shows the box count as its own quoted text.
        assertTrue(TestGame.run("screen").contains("\"" + (armorBoxes + 2) + "\""));
        TestGame.run("click 427 200"); // the Armors shrine
        assertInstanceOf(HoryzenWeaponLootboxesClient.RollScreen.class, TestGame.client().f_91080_);
        // The box is spent, and the reward given, as soon as the roll screen opens, before the
        // spin is shown.
        assertEquals(armorBoxes + 1, HoryzenWeaponLootboxes.getBoxes(p, LootboxType.ARMOR));
        // The default armor pool holds only the diamond set: every piece is given.
        for (int i = 0; i < 4; i++) assertEquals(before[i] + 1, TestGame.count(set[i]), set[i]);

        TestGame.run("click 10 10", "screen", "click 10 10"); // skip the spin, see the reveal, continue
        assertInstanceOf(HoryzenWeaponLootboxesClient.OverviewScreen.class, TestGame.client().f_91080_);
        assertTrue(TestGame.run("screen").contains("\"" + (armorBoxes + 1) + "\""));
        TestGame.run("close");
    }

    /** Job 18: Dennis → Buy boxes → the shop; a box is bought with coins, and refused when the coins are short. */
    @Test
    void lootboxShop() {
        ServerPlayer p = TestGame.player();
        int weaponBoxes = HoryzenWeaponLootboxes.getBoxes(p, LootboxType.WEAPON);
        // Seven coins buy one 5-coin box and leave 2, which can't cover a second.
        TestGame.run("/horyzencoins set Dev 7");
        dennis();
        TestGame.run("click 500 240"); // "Buy boxes"
        assertInstanceOf(HoryzenLootboxShopClient.ShopScreen.class, TestGame.client().f_91080_);
        assertTrue(TestGame.run("screen").contains("\"7 Coins\""));
        String out = TestGame.run("click 275 230"); // the Weapons card, 5 coins
        assertTrue(out.contains("You've bought Weapon Lootbox"), out);
        assertEquals(2, HoryzenStatsSystem.getStats(p).getCoins());
        assertEquals(weaponBoxes + 1, HoryzenWeaponLootboxes.getBoxes(p, LootboxType.WEAPON));
        assertTrue(TestGame.run("screen").contains("\"2 Coins\""));

        // The card the coins don't cover sends nothing; a request sent anyway is refused by the server.
        assertFalse(TestGame.run("click 275 230").contains("bought"));
        int seen = TestGame.client().hostLog().size();
        // Sending the packet directly skips the client's check, so only the server's refusal is
        // tested.
        HoryzenWeaponLootboxes.CHANNEL.sendToServer(new HoryzenLootboxShop.C2SBuyLootbox(LootboxType.WEAPON));
        // One tick lets the server handle the request.
        TestGame.run("tick 1");
        assertTrue(BossLockTest.seenSince(seen).contains("Not enough Coins!"));
        assertEquals(2, HoryzenStatsSystem.getStats(p).getCoins());
        assertEquals(weaponBoxes + 1, HoryzenWeaponLootboxes.getBoxes(p, LootboxType.WEAPON));
        TestGame.run("close");
    }

    /** Job 18: /lootbox give needs op and a known box type. */
    @Test
    void lootboxGiveRefusals() {
        ServerPlayer p = TestGame.player();
        int charms = HoryzenWeaponLootboxes.getBoxes(p, LootboxType.CHARM);
        // "relic" is not a box type; charm boxes are counted only to show nothing was given.
        TestGame.run("/lootbox give Dev relic 1");
        assertEquals(charms, HoryzenWeaponLootboxes.getBoxes(p, LootboxType.CHARM));
        // The same give, correct this time, still gives nothing without op.
        TestGame.runWithoutOp("/lootbox give Dev charm 1");
        assertEquals(charms, HoryzenWeaponLootboxes.getBoxes(p, LootboxType.CHARM));
    }

    /** Job 20: items of the lootbox pools show their rarity in the tooltip, charms and armor-set pieces included. */
    @Test
    void rarityTooltip() {
        TestGame.run("/give Dev minecraft:compass", "/give Dev minecraft:golden_apple", "/give Dev minecraft:diamond_boots", "/give Dev minecraft:bread");
        assertTrue(TestGame.run("tooltip " + TestGame.slotOf("minecraft:compass")).contains("tooltip COMMON"));
        assertTrue(TestGame.run("tooltip " + TestGame.slotOf("minecraft:golden_apple")).contains("tooltip RARE"));
        assertTrue(TestGame.run("tooltip " + TestGame.slotOf("minecraft:diamond_boots")).contains("tooltip RARE"));
        String bread = TestGame.run("tooltip " + TestGame.slotOf("minecraft:bread"));
        // Bread is in no lootbox pool, so it shows no rarity at all.
        assertFalse(bread.contains("COMMON") || bread.contains("RARE"), bread);
    }
}
