package me.odin.horyzencore.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;

class ClientConfigTest {
    /** Issue 8: a toggle changed in the settings screen is saved to the client config and still changed after a restart. */
    @Test
    void settingsToggleSurvivesRestart() throws Exception {
        Path file = Paths.get("config", "horyzencore-client.toml");
        TestGame.run("key ESCAPE", "click 20 460"); // pause menu, then its "Horyzen" button
        assertTrue(TestGame.client().f_91080_ instanceof HoryzenSettingsScreen);
        boolean was = HoryzenClientConfig.coinHud();
        try {
            TestGame.run("click 440 228"); // the "Coin counter" row
            assertEquals(!was, HoryzenClientConfig.coinHud());
            assertTrue(Files.readString(file).contains("coinCounter = " + !was), Files.readString(file));
            // A restart reads the file again: an unsaved value in memory does not count.
            HoryzenClientConfig.COIN_HUD.set(was);
            HoryzenClientConfig.SPEC.load(file);
            assertEquals(!was, HoryzenClientConfig.coinHud());
        } finally {
            if (HoryzenClientConfig.coinHud() != was) TestGame.run("click 440 228");
            TestGame.run("close", "close");
        }
        assertEquals(was, HoryzenClientConfig.coinHud());
    }
}
