package me.odin.horyzencore.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.config.HoryzenSettingsScreen;

class HoryzenBookTest {
    /** Gives the book, holds it and uses it; then goes to the first page (the book remembers the last one). */
    private static String openBook() {
        TestGame.run("close", "tick 10", "/give Dev horyzencore:horyzen_book"); // after the first join's delayed inventory clear
        // slotOf fails the test if the given book did not reach the inventory.
        TestGame.run("select " + TestGame.slotOf("horyzencore:horyzen_book"), "use");
        assertInstanceOf(HoryzenBookScreen.class, TestGame.client().f_91080_);
        // It turns left until no page-turn sound plays, which means the first page is showing.
        while (TestGame.run("type LEFT").contains("page_turn")) { }
        return TestGame.run("screen");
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

        // Smithing is picked from the chapter list drawn on the first page.
        TestGame.click(TestGame.run("screen"), "Smithing");
        page = TestGame.run("screen");
        assertTrue(page.contains("\"SMITHING\"") && page.contains("\"REFORGING\""), page);

        TestGame.click(page, "Settings");
        assertInstanceOf(HoryzenSettingsScreen.class, TestGame.client().f_91080_);
        TestGame.click(TestGame.run("screen"), "Open Horyzen Book");
        assertTrue(TestGame.run("screen").contains("\"REFORGING\"")); // reopened where it was left
        // Closing the reopened book returns to the settings screen; two more closes empty the
        // screen stack.
        TestGame.run("close");
        assertInstanceOf(HoryzenSettingsScreen.class, TestGame.client().f_91080_);
        TestGame.run("close", "close");
        assertNull(TestGame.client().f_91080_);
    }

    /** Every page of horyzen_book.json draws, every item and chapter icon it names exists, and each of the 17 illustrations is on a page. */
    @Test
    void everyPageOfTheBookDraws() {
        String page = openBook();
        Set<String> illustrations = new HashSet<>();
        int total = 0;
        for (BookContent.Chapter c : BookContent.load()) {
            total += c.pages().size();
            // An element counts as an illustration when its drawn height is positive.
            for (List<BookContent.Element> p : c.pages()) for (BookContent.Element e : p) if (BookIllustrations.height(e.id()) > 0) illustrations.add(e.id());
        }
        assertEquals(17, illustrations.size(), illustrations.toString());
        // pages counts the pages drawn; when RIGHT no longer turns, it must equal the number of
        // pages in the file.
        for (int pages = 1; ; pages++) {
            // Either marker would mean a page named an unknown item or could not be read.
            assertFalse(page.contains("minecraft:air") || page.contains("could not be read"), page);
            if (!TestGame.run("type RIGHT").contains("page_turn")) {
                assertEquals(total, pages);
                break;
            }
            page = TestGame.run("screen");
        }
        TestGame.run("close");
    }
}
