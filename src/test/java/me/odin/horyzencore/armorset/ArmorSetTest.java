/*
 * Tests armor-set bonuses through the shared TestGame. wear puts netherite pieces into the armor
 * slots and ticks so the set check runs. Each test first records the player's values, then changes
 * the armor or the config file, and restores both in a finally block, so later tests start from
 * the unarmoured baseline. The config tests rewrite horyzencore_armor_sets.json and call
 * ArmorSetBonusHandler.reloadConfig so that the change takes effect in the running game.
 */
package me.odin.horyzencore.armorset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

class ArmorSetTest {
    /**
     * SLOTS and PIECES are parallel arrays: index i pairs an equipment slot with the netherite
     * piece worn there.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final String[] PIECES = {"helmet", "chestplate", "leggings", "boots"};

    /** Wears the first n netherite pieces (the rest empty) and lets the set check run. */
    private static void wear(int n) {
        ServerPlayer p = TestGame.player();
        for (int i = 0; i < 4; i++) {
            // Indices from n upward get the empty stack. For example, wear(2) fills HEAD and CHEST
            // and clears LEGS and FEET, and wear(0) strips all four.
            p.m_8061_(SLOTS[i], i < n ? new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("netherite_" + PIECES[i]))) : ItemStack.f_41583_);
        }
        TestGame.run("tick 20");
    }

    /** Job 29: two netherite pieces give the 2-piece bonus, four add the full-set bonus and effect; the tooltip shows the set. */
    @Test
    void armorSets() {
        TestGame.run("/tp Dev minecraft:overworld 6500 64 6500", "tick 10");
        ServerPlayer p = TestGame.player();
        // These baselines are read before any armor is worn; every later check compares against
        // them.
        double health = p.m_21233_(), knockback = p.m_21133_(Attributes.f_22278_);
        try {
            wear(2);
            assertEquals(knockback + 0.2 + 0.1, p.m_21133_(Attributes.f_22278_), 1e-6); // 0.1 per netherite piece, 0.1 for the pair
            // Two pieces must leave the value stored as health unchanged and add no effect; both
            // come only with the full set.
            assertEquals(health, p.m_21233_(), 1e-9);
            assertNull(p.m_21124_(MobEffects.FIRE_RESISTANCE));
            wear(4);
            // The full set adds exactly 8 to the baseline health value.
            assertEquals(health + 8, p.m_21233_(), 1e-9);
            assertNotNull(p.m_21124_(MobEffects.FIRE_RESISTANCE));
            String tooltip = TestGame.run("tick 1", "tooltip 39");
            assertTrue(tooltip.contains("tooltip Netherite Set") && tooltip.contains("4 / 4"), tooltip);
        } finally {
            // wear(0) runs even when an assertion fails, so the bonuses are gone before the next
            // test.
            wear(0);
        }
        // Each value must return exactly to its baseline, which shows the bonuses are removed and
        // not left stacked.
        assertEquals(health, p.m_21233_(), 1e-9);
        assertEquals(knockback, p.m_21133_(Attributes.f_22278_), 1e-6);
        assertNull(p.m_21124_(MobEffects.FIRE_RESISTANCE));
    }

    /** A percent max-health bonus dropped from the file is taken off the player at the next check. */
    @Test
    void droppedPercentHealthBonusIsRemoved() throws Exception {
        TestGame.run("/tp Dev minecraft:overworld 6500 64 6500", "tick 10");
        Path file = Paths.get("config", "horyzencore_armor_sets.json");
        String good = Files.readString(file);
        double health = TestGame.player().m_21233_();
        try {
            // The search starts at the netherite entry, so replaceFirst edits that set's empty
            // full_set_percent map and not an earlier set's.
            int netherite = good.indexOf("\"minecraft:netherite\"");
            Files.writeString(file, good.substring(0, netherite) + good.substring(netherite).replaceFirst(
                    "\"full_set_percent\": \\{}", "\"full_set_percent\": {\"minecraft:generic.max_health\": 0.5}"));
            ArmorSetBonusHandler.reloadConfig();
            wear(4);
            // The percent bonus comes on top of the flat +8, so health must end above baseline +
            // 8.
            assertTrue(TestGame.player().m_21233_() > health + 8);
        } finally {
            // The original text is restored and reloaded before wear(0), so the check during wear
            // runs without the percent entry and must take it off the player.
            Files.writeString(file, good);
            ArmorSetBonusHandler.reloadConfig();
            wear(0);
        }
        assertEquals(health, TestGame.player().m_21233_(), 1e-9);
    }

    /** A broken armor set file is kept and the default sets stay in use. */
    @Test
    void brokenConfigKeepsDefaults() throws Exception {
        // Starting the game first makes sure the config file has been written before it is read.
        TestGame.get();
        Path file = Paths.get("config", "horyzencore_armor_sets.json");
        String good = Files.readString(file);
        double knockback = TestGame.player().m_21133_(Attributes.f_22278_);
        try {
            Files.writeString(file, "{ broken");
            ArmorSetBonusHandler.reloadConfig();
            // The broken text must stay on disk, not be overwritten with the defaults.
            assertEquals("{ broken", Files.readString(file));
            wear(2);
            // The same +0.3 as in armorSets shows the built-in sets still apply.
            assertEquals(knockback + 0.2 + 0.1, TestGame.player().m_21133_(Attributes.f_22278_), 1e-6);
        } finally {
            // The armor comes off first, and only then are the file and the loaded config
            // restored.
            wear(0);
            Files.writeString(file, good);
            ArmorSetBonusHandler.reloadConfig();
        }
    }
}
