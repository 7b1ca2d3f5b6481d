package me.odin.horyzencore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.stats.HoryzenStatsSystem;

class StartTest {
    /** Job 1: the host constructs the mod, its channels carry its packets and its configs are written. */
    @Test
    void modStart() {
        // Starting the game is what writes the config files checked below.
        TestGame.get();
        assertTrue(Files.exists(Paths.get("config", "horyzencore_classes.json")));
        assertTrue(Files.exists(Paths.get("config", "horyzencore_coins.json")));
        // A packet of the main channel reaches the client: the coin count set on the server is synced.
        TestGame.run("/horyzencoins set Dev 42");
        // This reads the client player, not the server one, so a pass shows the packet arrived.
        assertEquals(42, HoryzenStatsSystem.getStats(TestGame.client().f_91074_).getCoins());
    }
}
