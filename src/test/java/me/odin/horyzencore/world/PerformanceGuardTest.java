package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.odin.horyzencore.TestGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.ForgeHooks;

class PerformanceGuardTest {
    private static Mob mob(EntityType<? extends Mob> type, ServerLevel level, double x) {
        Mob mob = type.m_20615_(level);
        mob.m_7678_(x, 64, 3000, 0, 0);
        return mob;
    }

    /** Whether a natural spawn of that type at x would go ahead. */
    private static boolean spawns(EntityType<? extends Mob> type, ServerLevel level, double x, MobSpawnType how) {
        return ForgeHooks.onFinalizeSpawn(mob(type, level, x), level, how);
    }

    /** Job 39: spawn density cap (performance guard): natural spawns stop at 18 monsters / 12 animals nearby. */
    @Test
    void spawnDensityCap() throws Exception {
        JsonObject cap = JsonParser.parseString(Files.readString(Paths.get("config", "horyzencore_performance.json")))
                .getAsJsonObject().getAsJsonObject("spawn_density_cap");
        assertEquals(18, cap.get("max_monsters").getAsInt());
        assertEquals(12, cap.get("max_animals").getAsInt());

        ServerLevel level = TestGame.get().server.m_129783_();
        List<Mob> crowd = new ArrayList<>();
        try {
            for (int i = 0; i < 17; i++) crowd.add(mob(EntityType.ZOMBIE, level, 3000 + i));
            for (int i = 0; i < 12; i++) crowd.add(mob(EntityType.PIG, level, 3000 + i));
            crowd.forEach(level::m_7967_);
            assertTrue(spawns(EntityType.ZOMBIE, level, 3000, MobSpawnType.NATURAL));
            assertFalse(spawns(EntityType.PIG, level, 3000, MobSpawnType.NATURAL));
            Mob last = mob(EntityType.SKELETON, level, 3020);
            crowd.add(last);
            level.m_7967_(last);
            assertFalse(spawns(EntityType.ZOMBIE, level, 3000, MobSpawnType.NATURAL));

            // Not capped: other spawn types, bosses, and spots outside the radius.
            assertTrue(spawns(EntityType.ZOMBIE, level, 3000, MobSpawnType.SPAWNER));
            assertTrue(spawns(EntityType.WITHER, level, 3000, MobSpawnType.NATURAL));
            assertTrue(spawns(EntityType.ZOMBIE, level, 3060, MobSpawnType.NATURAL));
        } finally {
            crowd.forEach(Mob::m_146870_);
        }
    }
}
