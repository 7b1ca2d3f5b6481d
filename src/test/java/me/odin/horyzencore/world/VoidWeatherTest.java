/*
 * Sets thunder and ticks 100 to check the weather per dimension. The overworld is expected to rain
 * and thunder and the lobby to rain. The void, read through the console status after teleporting
 * there, must show rain and thunder at 0.00. The finally block clears the weather so later tests
 * run dry.
 */
package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import net.minecraft.server.level.ServerLevel;

class VoidWeatherTest {
    /** Job 40: void weather: the void dimension stays clear; rain or thunder there is cleared. */
    @Test
    void voidWeather() {
        ServerLevel overworld = TestGame.get().server.m_129783_();
        ServerLevel lobby = TestGame.get().server.m_129880_(LobbyStructurePlacer.HORYZEN_LOBBY);
        try {
            TestGame.run("/weather thunder", "tick 100");
            assertTrue(overworld.m_46471_() && overworld.m_46470_());
            assertTrue(lobby.m_46471_());
            String status = TestGame.run("/tp Dev horyzencore:horyzen_void 6.294 72 6.31", "status");
            assertTrue(status.contains("rain 0.00, thunder 0.00"), status);
        } finally {
            TestGame.run("/weather clear", "tick 100");
        }
    }
}
