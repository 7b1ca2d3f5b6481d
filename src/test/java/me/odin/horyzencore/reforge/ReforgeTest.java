package me.odin.horyzencore.reforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

class ReforgeTest {
    /** The player in the overworld with an empty inventory (after the first join's delayed clear). */
    private static ServerPlayer setUp(String... items) {
        // "select 0" makes hotbar slot 0 the held slot.
        TestGame.run("close", "/tp Dev minecraft:overworld 7000 64 7000", "tick 10", "select 0");
        ServerPlayer p = TestGame.player();
        // Cleared after the ticks, so the first join's delayed clear has already run and cannot
        // remove the items given next.
        p.m_150109_().m_6211_();
        for (String item : items) TestGame.run("/give Dev minecraft:" + item);
        return p;
    }

    /** Clicks a slot of the open menu screen. */
    private static void click(int slot) { TestGame.clickSlot(slot); }

    private static double attack(ItemStack stack) {
        // Sums every main-hand attack-damage modifier, so the sword's own value and the reforge
        // bonus both count.
        return stack.getAttributeModifiers(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).stream().mapToDouble(AttributeModifier::m_22218_).sum();
    }

    /** Job 30: a diamond right-click opens the reforge menu; a sword and a stack of 64 diamonds give level 1 and +2 attack for one diamond. */
    @Test
    void reforge() {
        ServerPlayer p = setUp("diamond 64", "diamond_sword");
        TestGame.run("use");
        assertInstanceOf(ReforgeScreen.class, TestGame.client().f_91080_);
        // Each item is picked up with one click and placed with the next.
        click(31); // the sword (hotbar 1) into the item slot
        click(0);
        click(30); // the diamonds (hotbar 0) into the material slot
        click(1);
        click(2); // take the result
        // The taken result sits on the cursor (the menu's carried stack).
        ItemStack sword = p.f_36096_.m_142621_();
        assertEquals(1, ReforgeMenu.getReforgeLevel(sword));
        // 6 is the diamond sword's own modifier; level 1 adds 2.
        assertEquals(6 + 2, attack(sword), 1e-9);
        // Level 1 costs one diamond: 64 becomes 63 in the material slot.
        assertEquals(63, p.f_36096_.f_38839_.get(1).m_7993_().m_41613_());
        // Puts the carried sword back into hotbar 1.
        click(31);
        TestGame.run("close");
        // Closing the menu returns the material slot's contents to hotbar 0.
        assertEquals(63, p.m_150109_().m_8020_(0).m_41613_(), "the rest of the material comes back");
        assertEquals(1, ReforgeMenu.getReforgeLevel(p.m_150109_().m_8020_(1)));
    }

    /** Only a reforgeable item goes into the item slot; too little material, or an item at max level, gives no result. */
    @Test
    void reforgeRefusals() {
        ServerPlayer p = setUp("diamond 2", "diamond_sword", "stick");
        TestGame.run("use");
        click(32); // the stick
        click(0);
        // The stick is refused, so the item slot stays empty.
        assertTrue(p.f_36096_.f_38839_.get(0).m_7993_().m_41619_());
        click(32); // put the stick back
        // Sets the sword in hotbar 1 to level 2, so the next reforge would be level 3.
        ReforgeMenu.applyReforge(p.m_150109_().m_8020_(1), ReforgeConfig.findEntry(p.m_150109_().m_8020_(1)), 2);
        click(31);
        click(0);
        click(30);
        click(1);
        assertTrue(p.f_36096_.f_38839_.get(2).m_7993_().m_41619_(), "level 3 needs 3 diamonds");
        // Raises the sword now in the item slot to level 3 directly.
        ReforgeMenu.applyReforge(p.f_36096_.f_38839_.get(0).m_7993_(), ReforgeConfig.findEntry(p.m_150109_().m_8020_(1)), 3);
        TestGame.run("/give Dev minecraft:diamond 62");
        click(30);
        click(1);
        // Even with 64 diamonds, no level 3 result appears.
        assertTrue(p.f_36096_.f_38839_.get(2).m_7993_().m_41619_(), "level 3 is the maximum");
        TestGame.run("close");
    }

    /** The Smithing button of a placed anvil switches to the reforge menu of that anvil (SwitchAnvilTabC2SPacket), and back. */
    @Test
    void smithingTab() {
        ServerPlayer p = setUp("anvil");
        BlockPos anvil = new BlockPos(7002, 64, 7000);
        String screen = TestGame.run("place 7002 64 7000", "useon 7002 64 7000", "screen");
        assertInstanceOf(AnvilScreen.class, TestGame.client().f_91080_);
        // The Smithing label is drawn at 452,144; the click at 460,148 lands on it.
        assertTrue(screen.contains("text 452,144 #ffffff \"⚒ Smithing\""), screen);
        TestGame.run("click 460 148");
        assertInstanceOf(ReforgeScreen.class, TestGame.client().f_91080_);
        // The reforge menu keeps the position of the anvil it came from.
        assertEquals(anvil, ((ReforgeMenu) p.f_36096_).getAnvilPos());
        // false asks to switch back to the anvil menu.
        Horyzencore.CHANNEL.sendToServer(new SwitchAnvilTabC2SPacket(false));
        TestGame.run("tick 1");
        assertInstanceOf(AnvilMenu.class, p.f_36096_);
        TestGame.run("close");
        Horyzencore.CHANNEL.sendToServer(new SwitchAnvilTabC2SPacket(true));
        TestGame.run("tick 1");
        // Sent with no anvil menu open, the switch opens nothing.
        assertNull(TestGame.client().f_91080_, "no anvil menu open: ignored");
    }

    /** Job 31: affinities scale with stats, add element damage and build up a status; the tooltip shows affinity, upgrade and scaling. */
    @Test
    void affinitiesAndElements() {
        ServerPlayer p = setUp("diamond_sword{HoryzenAffinity:\"heavy\",HoryzenUpgrade:3}");
        TestGame.run("/tp Dev horyzencore:horyzen_void 7000.5 64 7000.5"); // where mobs have no (random) level
        ItemStack sword = p.m_150109_().m_8020_(0);
        String tooltip = TestGame.run("tick 1", "tooltip 0");
        assertTrue(tooltip.contains("tooltip Heavy Diamond Sword +3") && tooltip.contains("+3 / 10"), tooltip);

        HoryzenStatsSystem.PlayerStats stats = HoryzenStatsSystem.getStats(p);
        int strength = stats.getStaerke();
        // Strength is set 20 above base so scaling shows; finally restores it for later tests.
        try {
            stats.setStaerke(HoryzenStatsSystem.BASE_STAT + 20);
            float heavy = hitLoss("heavy", 0);
            float standard = hitLoss("standard", 0);
            // Heavy must gain more from strength than standard, and standard must still deal
            // damage.
            assertTrue(heavy > standard && standard > 0, heavy + " > " + standard);
        } finally {
            stats.setStaerke(strength);
        }

        Mob zombie = TestGame.summon("zombie", 7003, 64, 7003);
        sword.m_41784_().m_128359_(HoryzenReforge.NBT_AFFINITY, "fire");
        TestGame.run("tick 40", "attack " + zombie.m_19879_() + " 1");
        // Exactly two numeric labels: the fire element number and the hit itself.
        assertEquals(2, TestGame.client().renderLevel().stream().filter(l -> l.matches(".*\"\\d+(\\.\\d)?\"")).count(), "fire number and the hit");

        sword.m_41784_().m_128359_(HoryzenReforge.NBT_AFFINITY, "blood");
        sword.m_41784_().m_128405_(HoryzenReforge.NBT_UPGRADE, 10); // 37.5 buildup per hit: the third hit procs
        // 11 ticks outlast the 10-tick hurt invulnerability, so each hit lands in full.
        for (int hit = 0; hit < 3; hit++) TestGame.run("tick 11", "attack " + zombie.m_19879_() + " 0.5");
        assertTrue(TestGame.client().renderLevel().stream().anyMatch(l -> l.contains("\"Blood Loss ")));
    }

    /** Health a fresh zombie loses to one 5-damage hit with the held sword of that affinity and upgrade. */
    private static float hitLoss(String affinity, int upgrade) {
        // m_21205_ is the main-hand stack, edited in place.
        ItemStack sword = TestGame.player().m_21205_();
        sword.m_41784_().m_128359_(HoryzenReforge.NBT_AFFINITY, affinity);
        sword.m_41784_().m_128405_(HoryzenReforge.NBT_UPGRADE, upgrade);
        // A fresh zombie each call, so its health starts full.
        Mob zombie = TestGame.summon("zombie", 7003, 64, 7001);
        float before = zombie.m_21223_();
        TestGame.run("attack " + zombie.m_19879_() + " 5");
        return before - zombie.m_21223_();
    }

    /** Job 31: an upgraded bow's arrows carry its upgrade and hit harder. */
    @Test
    void rangedUpgrade() {
        // In the void, where mobs have no level to scale their health or the hit.
        TestGame.run("close", "/tp Dev horyzencore:horyzen_void 300.5 101 300.5", "tick 10");
        ServerPlayer p = TestGame.player();
        p.m_150109_().m_6211_();
        TestGame.hold(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bow"))));
        TestGame.run("/give Dev minecraft:arrow 2");
        float plain = bowShot(p, 0);
        float upgraded = bowShot(p, 4);
        // Two arrows were given and two shots fired: none left means one arrow per shot.
        assertEquals(0, TestGame.count("minecraft:arrow"), "one arrow per shot");
        assertTrue(plain > 0, "the plain arrow hit");
        // With a ranged_bonus_per_level of 0.1, upgrade 4 would deal 1.4 times the plain damage.
        assertEquals(plain * (1 + ReforgeConfig.get().ranged_bonus_per_level * 4), upgraded, 1e-4);
    }

    /** Health a fresh zombie 5 blocks ahead (Dev faces south, +z) loses to one arrow from the held bow of that upgrade. */
    private static float bowShot(ServerPlayer p, int upgrade) {
        p.m_21205_().m_41784_().m_128405_(HoryzenReforge.NBT_UPGRADE, upgrade);
        Mob zombie = TestGame.summon("zombie", p.m_20185_(), p.m_20186_(), p.m_20189_() + 5);
        float before = zombie.m_21223_();
        p.m_146922_(0); // yaw 0, pitch 0: the look vector is (0, 0, 1)
        p.m_146926_(0);
        TestGame.run("use");
        AbstractArrow arrow = null;
        // m_8583_ lists the level's entities; the arrow owned by the player is the one just shot.
        for (var e : p.m_284548_().m_8583_()) if (e instanceof AbstractArrow a && a.m_19749_() == p) arrow = a;
        assertTrue(arrow != null, "the bow shot an arrow");
        // The bow's upgrade is copied onto the arrow's persistent data.
        assertEquals(upgrade, arrow.getPersistentData().m_128451_("HoryzenRangedUpgrade"));
        // At most 5 ticks for the arrow to hit and be removed.
        for (int i = 0; i < 5 && !arrow.m_213877_(); i++) TestGame.run("tick 1");
        assertTrue(arrow.m_213877_() && zombie.m_21223_() < before, "the arrow hit the zombie");
        float lost = before - zombie.m_21223_();
        // Removes the zombie, so the next shot only hits its own fresh one.
        zombie.m_146870_();
        return lost;
    }

    /** The horyzencore:reforge_stones loot modifier puts reforge stones into chest loot only (tables rolled by /loot give). */
    @Test
    void reforgeStonesInChestLoot() {
        assertTrue(stones("chests/simple_dungeon") > 0);
        assertEquals(0, stones("entities/zombie"));
    }

    /** Reforge stones given by 60 rolls of that table. */
    private static int stones(String table) {
        ServerPlayer p = setUp();
        int stones = 0;
        for (int i = 0; i < 60; i++) {
            // Cleared before each roll, so the count covers that roll alone.
            p.m_150109_().m_6211_();
            TestGame.run("/loot give Dev loot minecraft:" + table);
            stones += TestGame.count("horyzencore:reforge_stone");
        }
        p.m_150109_().m_6211_();
        return stones;
    }
}
