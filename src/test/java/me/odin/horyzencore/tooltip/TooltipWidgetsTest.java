package me.odin.horyzencore.tooltip;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.reforge.HoryzenReforge;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

class TooltipWidgetsTest {
    /**
     * The Forge event bus keeps listeners for the whole run, so the test listener is added only
     * once; a second one would add its lines twice.
     */
    private static boolean rarityListener;

    private static ItemStack serverStack(String id) {
        for (int i = 0; i < 36; i++) {
            ItemStack s = TestGame.player().m_150109_().m_8020_(i);
            if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()))) && !s.m_41782_()) return s;
        }
        throw new AssertionError("no plain " + id);
    }

    /** Opens the inventory and draws it with the mouse over the first slot holding {@code id} with tag {@code key}. */
    private static String hover(String id, String key) {
        // Closing first makes E open the inventory rather than close a screen left open.
        TestGame.run("close", "key E");
        List<Slot> slots = ((InventoryScreen) TestGame.client().f_91080_).m_6262_().f_38839_;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack s = slots.get(i).m_7993_();
            if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()))) && (key == null || s.m_41782_() && s.m_41783_().m_128441_(key))) {
                try {
                    return TestGame.onSlot("mouse", i);
                } finally {
                    TestGame.run("close");
                }
            }
        }
        throw new AssertionError("no " + id + " in the inventory");
    }

    /** Job 44: an upgraded weapon's tooltip draws its marker lines as the pips and scaling widgets, armour as the set header, a lootbox item's rarity as the rarity widget. */
    @Test
    void tooltipWidgets() {
        TestGame.run("tick 10", "/give Dev minecraft:golden_sword", "/give Dev minecraft:iron_chestplate"); // after the first join's delayed inventory clear
        serverStack("minecraft:golden_sword").m_41784_().m_128405_(HoryzenReforge.NBT_UPGRADE, 2);
        // One tick lets the tag written on the server stack reach the stack the client screen
        // draws.
        TestGame.run("tick");
        String sword = hover("minecraft:golden_sword", HoryzenReforge.NBT_UPGRADE);
        // The upgrade value 2 shows as the "+2 / " text beside the pips.
        assertTrue(sword.contains("\"Upgrade\"") && sword.contains("\"+2 / ") && sword.contains("\"Scaling\""), sword);
        assertFalse(sword.contains("■"), sword); // the fallback text is replaced by the drawn widget
        String armour = hover("minecraft:iron_chestplate", null);
        // The chestplate is carried, not worn, so the set counts 0 of 4 pieces.
        assertTrue(armour.contains("\"Iron Set\"") && armour.contains("\"Pieces\"") && armour.contains("\"0 / 4\""), armour);
        TestGame.run("/give Dev minecraft:compass"); // a common lootbox reward: the rarity widget's caps in its two gradient colours
        String compass = hover("minecraft:compass", null);
        assertTrue(compass.contains("\"COMMON\"") && compass.contains("#9b998f") && compass.contains("#d0cbbc"), compass);
    }

    /** A rarity marker line is drawn as the trail-flanked name; a malformed marker stays plain text. */
    @Test
    void rarityWidgetAndMalformedMarker() {
        if (!rarityListener) {
            rarityListener = true;
            MinecraftForge.EVENT_BUS.addListener((ItemTooltipEvent e) -> {
                if (e.getItemStack().m_41782_() && e.getItemStack().m_41783_().m_128441_("HzTestRarity")) {
                    e.getToolTip().add(TooltipParts.rarity(Component.m_237113_("Mythic"), "Mythic", 0xFF8800, 0xAA00FF, true));
                    // A pips marker whose payload "x" is malformed; this line must stay as its
                    // plain text.
                    e.getToolTip().add(Component.m_237113_("Broken pips").m_130938_(s -> s.m_131138_(TooltipParts.PREFIX + "pips" + TooltipParts.SEP + "x")));
                }
            });
        }
        TestGame.run("tick 10", "/give Dev minecraft:stick");
        serverStack("minecraft:stick").m_41784_().m_128379_("HzTestRarity", true);
        // One tick lets the test tag reach the client stack before hovering.
        TestGame.run("tick");
        String stick = hover("minecraft:stick", "HzTestRarity");
        assertTrue(stick.contains("\"Mythic\"") && stick.contains("\"Broken pips\""), stick);
        assertTrue(stick.contains("#ff8800") && stick.contains("#aa00ff"), stick); // the diamond caps in the two end colours
    }
}
