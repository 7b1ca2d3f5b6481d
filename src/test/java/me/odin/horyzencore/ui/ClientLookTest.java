/*
 * Drives the running test game through the pause menu, the Horyzen settings screen, the inventory,
 * a crafting table and the death screen, and checks the text each drawn screen prints for the
 * mod's client styling. Every check that needs an option off goes through with, which sets the
 * option, runs the game commands and then turns the option back on, so later steps see every
 * option on. The settings test saves a toggled value to the client config file and reloads the
 * file to show it was stored, then toggles it back in a finally block.
 */
package me.odin.horyzencore.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import me.odin.horyzencore.config.HoryzenClientConfig;
import me.odin.horyzencore.config.HoryzenSettingsScreen;
import me.odin.horyzencore.util.PlayerData;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;

class ClientLookTest {
    /**
     * Exact fill line that a screen dump holds while the veil is drawn over vanilla menus; the
     * tests only look for this string.
     */
    private static final String VEIL = "fill 0,0,854,480 #26140c04";
    /**
     * Colour found in the HUD dump while the coin counter is shown, so its absence means the
     * counter is hidden.
     */
    private static final String COIN_BOX = "#80080808";

    /**
     * Returns the output of the given commands run with the option set to value. The finally
     * resets the option to true, not to its earlier value, so every option is expected to start
     * on; a failing run still restores it.
     */
    private static String with(ForgeConfigSpec.BooleanValue option, boolean value, String... lines) {
        HoryzenClientConfig.set(option, value);
        try {
            return TestGame.run(lines);
        } finally {
            HoryzenClientConfig.set(option, true);
        }
    }

    /** Job 42: the pause menu's "Horyzen" button opens Settings; a row toggles its option and saves it in the client config, still changed after a restart. */
    @Test
    void settingsScreen() throws Exception {
        // Closing first means ESCAPE opens the pause menu instead of just closing a screen that
        // was left open.
        TestGame.run("close", "key ESCAPE");
        assertInstanceOf(PauseScreen.class, TestGame.client().f_91080_);
        TestGame.click(TestGame.run("screen"), "Horyzen");
        assertInstanceOf(HoryzenSettingsScreen.class, TestGame.client().f_91080_);
        String settings = TestGame.run("screen");
        assertTrue(settings.contains("\"SETTINGS\"") && settings.contains("\"INTERFACE\"") && settings.contains("\"COMBAT\""), settings);
        // The finally below clicks the row a second time, so the option is turned back on even
        // when an assertion in here fails.
        try {
            TestGame.click(settings, "Coin counter");
            assertFalse(HoryzenClientConfig.coinHud());
            assertFalse(TestGame.run("hud").contains(COIN_BOX));
            Path file = Paths.get("config", "horyzencore-client.toml");
            assertTrue(Files.readString(file).contains("coinCounter = false"));
            // A restart reads the file again: an unsaved value in memory does not count.
            HoryzenClientConfig.COIN_HUD.set(true);
            HoryzenClientConfig.SPEC.load(file);
            assertFalse(HoryzenClientConfig.coinHud());
        } finally {
            // The row is found in the dump taken before the first click, and clicking it again
            // toggles the option back on.
            TestGame.click(settings, "Coin counter");
        }
        assertTrue(HoryzenClientConfig.coinHud());
        assertTrue(TestGame.run("hud").contains(COIN_BOX));
        TestGame.click(settings, "Done");
        assertInstanceOf(PauseScreen.class, TestGame.client().f_91080_);
        TestGame.run("close");
        // With the pause button option off, the pause menu's dump must not contain the Horyzen
        // button; the trailing close leaves no screen open.
        assertFalse(with(HoryzenClientConfig.PAUSE_BUTTON, false, "key ESCAPE", "screen", "close").contains("\"Horyzen\""));
    }

    /** Job 43: vanilla menus get the veil and the restyled containers their dark panel and silver labels, each only while its option is on. */
    @Test
    void eldenLook() {
        TestGame.run("close", "key ESCAPE");
        assertTrue(TestGame.run("screen").contains(VEIL));
        assertFalse(with(HoryzenClientConfig.ELDEN_BACKGROUND, false, "screen").contains(VEIL));
        TestGame.run("close", "/quests");
        // The quest screen gets no veil even though the option is on.
        assertFalse(TestGame.run("screen").contains(VEIL)); // the mod's own screens style themselves
        TestGame.run("close", "key E");
        String inventory = TestGame.run("screen");
        assertTrue(inventory.contains("fill 339,157,515,323 #0c0b09") && inventory.contains("#e4dac2 \"Crafting\"") && inventory.contains("entity "), inventory);
        String vanilla = with(HoryzenClientConfig.ELDEN_CONTAINERS, false, "screen");
        // With restyled containers off, the dark panel colour disappears and the label falls back
        // to #404040.
        assertTrue(!vanilla.contains("#0c0b09") && vanilla.contains("#404040 \"Crafting\""), vanilla);
        TestGame.run("close", "/tp Dev minecraft:overworld 3 65 6");
        TestGame.hold(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:crafting_table"))));
        // Places the held crafting table and uses it, opening the crafting screen that the next
        // two checks dump.
        TestGame.run("place 3 64 3", "useon 3 64 3");
        assertTrue(TestGame.run("screen").contains("#e4dac2 \"Inventory\"")); // the labels in silver
        assertTrue(with(HoryzenClientConfig.ELDEN_CONTAINERS, false, "screen").contains("#404040 \"Inventory\""));
        TestGame.run("close");
    }

    /** Job 43: dying shows the YOU DIED banner instead of vanilla's screen; its Respawn button still works. */
    @Test
    void youDiedScreen() throws Exception {
        TestGame.run("close", "/kill Dev");
        // Cleared right after the death so the penalty does not reach later tests.
        PlayerData.remove(TestGame.player(), "horyzencore_mob_death_penalty"); // leave no death penalty to others
        assertInstanceOf(DeathScreen.class, TestGame.client().f_91080_);
        // With the death screen option off, the dump shows vanilla's full "You Died!" title.
        assertTrue(with(HoryzenClientConfig.DEATH_SCREEN, false, "screen").contains("\"You Died!\""));
        TestGame.run("screen");
        // Waits 1.5 s of real time and 20 more ticks before taking the dump that the banner checks
        // run on.
        Thread.sleep(1500);
        String died = TestGame.run("tick 20", "screen");
        assertFalse(died.contains("You Died!"), died);
        // The banner draws each letter as its own string, so the dump holds "Y", "O", "U" and "D"
        // separately and never the whole phrase.
        assertTrue(died.contains("\"Y\"") && died.contains("\"O\"") && died.contains("\"U\"") && died.contains("\"D\""), died);
        TestGame.click(died, "Respawn");
        TestGame.run("tick");
        assertFalse(TestGame.client().f_91080_ instanceof DeathScreen);
        assertTrue(TestGame.player().m_6084_());
    }
}
