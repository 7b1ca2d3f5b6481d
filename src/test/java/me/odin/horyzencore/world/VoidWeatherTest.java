package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.odin.horyzencore.TestGame;
import net.minecraft.server.level.ServerLevel;

class VoidWeatherTest {
    /** Job 40: void weather: the void dimension stays clear; rain or thunder there is cleared. */
    @Test
    void voidWeather() {
        ServerLevel overworld = TestGame.get().server.m_129783_();
        ServerLevel voidLevel = TestGame.get().server.m_129880_(VoidStructurePlacer.HORYZEN_VOID);
        ServerLevel lobby = TestGame.get().server.m_129880_(LobbyStructurePlacer.HORYZEN_LOBBY);
        try {
            TestGame.run("/weather thunder", "tick 100");
            assertTrue(overworld.m_46471_() && overworld.m_46470_());
            assertTrue(lobby.m_46471_());
            assertFalse(voidLevel.m_46471_() || voidLevel.m_46470_());
        } finally {
            TestGame.run("/weather clear", "tick 100");
        }
    }
}
