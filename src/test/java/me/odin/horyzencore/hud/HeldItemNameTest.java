package me.odin.horyzencore.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.config.HoryzenClientConfig;
import net.minecraftforge.registries.ForgeRegistries;

class HeldItemNameTest {
    private static int hotbarSlot(String id) {
        for (int i = 0; i < 9; i++) {
            if (id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(TestGame.player().m_150109_().m_8020_(i).m_41720_())))) return i;
        }
        throw new AssertionError(id + " is not on the hotbar");
    }

    private static long count(String hud, String text) {
        return hud.lines().filter(l -> l.startsWith("text ") && l.endsWith("\"" + text + "\"")).count();
    }

    /** Job 41: switching to an item shows its name over the hotbar in the mod's style (rarity line), instead of vanilla's. */
    @Test
    void heldItemName() {
        TestGame.run("close", "tick 10", "/give Dev horyzencore:respec_tome", "/give Dev minecraft:stick"); // after the first join's delayed inventory clear
        TestGame.run("select " + hotbarSlot("minecraft:stick"), "tick 3", "select " + hotbarSlot("horyzencore:respec_tome"), "tick 3");
        String hud = TestGame.run("hud");
        assertEquals(1, count(hud, "Respec Tome"), hud);
        assertTrue(hud.contains("#64C29AE0"), hud); // the epic rarity's accent line
        assertTrue(hud.lines().anyMatch(l -> l.startsWith("text ") && l.contains(",410 ") && l.endsWith("\"Respec Tome\"")), hud);

        TestGame.run("select " + hotbarSlot("minecraft:stick"), "tick 60");
        assertEquals(0, count(TestGame.run("hud"), "Stick")); // faded out
    }

    /** With the option off, vanilla's own name is drawn and the mod's is not. */
    @Test
    void vanillaNameWhenOff() {
        TestGame.run("close", "tick 10", "/give Dev horyzencore:respec_tome", "/give Dev minecraft:stick"); // after the first join's delayed inventory clear
        HoryzenClientConfig.set(HoryzenClientConfig.ITEM_NAME, false);
        try {
            TestGame.run("select " + hotbarSlot("minecraft:stick"), "tick 3", "select " + hotbarSlot("horyzencore:respec_tome"), "tick 3");
            String hud = TestGame.run("hud");
            assertEquals(1, count(hud, "Respec Tome"), hud);
            assertTrue(!hud.contains("#64C29AE0"), hud);
        } finally {
            HoryzenClientConfig.set(HoryzenClientConfig.ITEM_NAME, true);
        }
    }
}
