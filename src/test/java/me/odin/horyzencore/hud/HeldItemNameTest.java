package me.odin.horyzencore.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.config.HoryzenClientConfig;

class HeldItemNameTest {
    /** Gives a Respec Tome and a stick (after the first join's delayed inventory clear), switches from the stick to the tome; the HUD then. */
    private static String switchToTome() {
        // Closing the screen and waiting 10 ticks lets the first join's delayed inventory clear
        // run first, so it can't wipe the two items given here.
        TestGame.run("close", "tick 10", "/give Dev horyzencore:respec_tome", "/give Dev minecraft:stick");
        // Selecting the stick first makes selecting the tome a real change of held item, and each
        // 3-tick wait lets the HUD catch up before it is read.
        return TestGame.run("select " + TestGame.slotOf("minecraft:stick"), "tick 3", "select " + TestGame.slotOf("horyzencore:respec_tome"), "tick 3", "hud");
    }

    private static long count(String hud, String text) {
        // The quote before the text is part of the match, so a longer name such as "Big Respec
        // Tome" is not counted.
        return hud.lines().filter(l -> l.startsWith("text ") && l.endsWith("\"" + text + "\"")).count();
    }

    /** Job 41: switching to an item shows its name over the hotbar in the mod's style (rarity line), instead of vanilla's. */
    @Test
    void heldItemName() {
        String hud = switchToTome();
        // Exactly one: the mod's name and vanilla's must never both be drawn.
        assertEquals(1, count(hud, "Respec Tome"), hud);
        assertTrue(hud.contains("#64C29AE0"), hud); // the epic rarity's accent line
        // The ",410 " pins the text's y coordinate, so moving the name's row breaks this check.
        assertTrue(hud.lines().anyMatch(l -> l.startsWith("text ") && l.contains(",410 ") && l.endsWith("\"Respec Tome\"")), hud);

        // Sixty ticks are enough for the stick's name to fade out completely.
        TestGame.run("select " + TestGame.slotOf("minecraft:stick"), "tick 60");
        assertEquals(0, count(TestGame.run("hud"), "Stick")); // faded out
    }

    /** With the option off, vanilla's own name is drawn and the mod's is not. */
    @Test
    void vanillaNameWhenOff() {
        // The option is global client state; the finally block turns it back on so later tests see
        // the mod's name.
        HoryzenClientConfig.set(HoryzenClientConfig.ITEM_NAME, false);
        try {
            String hud = switchToTome();
            assertEquals(1, count(hud, "Respec Tome"), hud);
            assertTrue(!hud.contains("#64C29AE0"), hud);
        } finally {
            HoryzenClientConfig.set(HoryzenClientConfig.ITEM_NAME, true);
        }
    }
}
