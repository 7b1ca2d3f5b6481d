package me.odin.horyzencore.book;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.config.HoryzenSettingsScreen;
import net.minecraftforge.registries.ForgeRegistries;

class HoryzenBookTest {
    /** Gives the book, holds it and uses it; then goes to the first page (the book remembers the last one). */
    private static String openBook() {
        TestGame.run("close", "tick 10", "/give Dev horyzencore:horyzen_book"); // after the first join's delayed inventory clear
        int slot = -1;
        for (int i = 8; i >= 0; i--) {
            if ("horyzencore:horyzen_book".equals(String.valueOf(ForgeRegistries.ITEMS.getKey(TestGame.player().m_150109_().m_8020_(i).m_41720_())))) slot = i;
        }
        assertTrue(slot >= 0, "the book is not on the hotbar");
        TestGame.run("select " + slot, "use");
        assertInstanceOf(HoryzenBookScreen.class, TestGame.client().f_91080_);
        TestGame.run("type UP", "type UP", "type UP", "type LEFT");
        return TestGame.run("screen");
    }

    private static String click(String screen, String label) {
        for (String line : screen.split("\n")) {
            if (line.startsWith("text ") && line.endsWith(" \"" + label + "\"")) {
                String[] xy = line.split(" ")[1].split(",");
                return TestGame.run("click " + (Integer.parseInt(xy[0]) + 3) + " " + (Integer.parseInt(xy[1]) + 3));
            }
        }
        throw new AssertionError("No \"" + label + "\" on the screen:\n" + screen);
    }

    /** Job 23: the book item opens the book; pages flip, chapters are picked from the list, and Settings leads there and back. */
    @Test
    void horyzenBook() {
        String page = openBook();
        assertTrue(page.contains("\"HORYZEN BOOK\"") && page.contains("\"Smithing\"") && page.contains("\"WELCOME\"") && page.contains("\"HORYZEN\""), page);
        assertTrue(page.contains("\"Skill Tree\""), page); // the keys illustration
        String flipped = TestGame.run("type RIGHT");
        assertTrue(flipped.contains("[sound] minecraft:item.book.page_turn"), flipped);
        assertTrue(TestGame.run("screen").contains("\"Vitality\"")); // the attributes illustration

        click(TestGame.run("screen"), "Smithing");
        page = TestGame.run("screen");
        assertTrue(page.contains("\"SMITHING\"") && page.contains("\"REFORGING\""), page);
        assertFalse(TestGame.run("type RIGHT").contains("page_turn")); // the last page of the last chapter

        click(page, "Settings");
        assertInstanceOf(HoryzenSettingsScreen.class, TestGame.client().f_91080_);
        click(TestGame.run("screen"), "Open Horyzen Book");
        assertTrue(TestGame.run("screen").contains("\"REFORGING\"")); // reopened where it was left
        TestGame.run("close");
        assertInstanceOf(HoryzenSettingsScreen.class, TestGame.client().f_91080_);
        TestGame.run("close", "close");
        assertNull(TestGame.client().f_91080_);
    }

    /** Every page of horyzen_book.json draws, and every item and chapter icon it names exists. */
    @Test
    void everyPageOfTheBookDraws() {
        String page = openBook();
        for (int pages = 1; ; pages++) {
            assertFalse(page.contains("minecraft:air") || page.contains("could not be read"), page);
            if (!TestGame.run("type RIGHT").contains("page_turn")) {
                assertTrue(pages >= 5, "pages " + pages);
                break;
            }
            page = TestGame.run("screen");
        }
        TestGame.run("close");
    }
}
