/*
 * Checks the spawn density cap. It first reads the cap from config/horyzencore_performance.json.
 * It then fills an overworld spot at x 3000 through console spawns and expects natural spawns to
 * stop at the configured counts. The spawns helper covers cases the console cannot. It asks
 * Forge's finalize-spawn hook about a freshly built mob, and the finally block removes mobs within
 * 40 blocks on x of 3000.
 */
package me.odin.horyzencore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.odin.horyzencore.TestGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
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
        // The config values are asserted first, so a changed config fails here with a clear
        // message rather than as odd counts in the spawn checks below.
        assertEquals(18, cap.get("max_monsters").getAsInt());
        assertEquals(12, cap.get("max_animals").getAsInt());

        ServerLevel level = TestGame.get().server.m_129783_();
        try {
            TestGame.run("/tp Dev minecraft:overworld 3000 64 3000");
            // 17 zombies fit under the monster cap of 18, so all of them must appear.
            assertTrue(TestGame.run("spawn zombie 17").contains("spawned 17 of 17 minecraft:zombie"));
            // Only 1 of 3 skeletons spawns: 17 zombies + 1 skeleton = 18, so mixed monster kinds
            // share one count.
            assertTrue(TestGame.run("spawn skeleton 3").contains("spawned 1 of 3 minecraft:skeleton"), "monsters of every kind count");
            // Pigs are counted apart from the 18 monsters already there, so exactly the animal cap
            // of 12 gets through.
            assertTrue(TestGame.run("spawn pig 20").contains("spawned 12 of 20 minecraft:pig"));

            // Not capped: other spawn types, bosses, and spots outside the radius.
            assertTrue(TestGame.run("/summon zombie").contains("Summoned new Zombie"));
            assertTrue(spawns(EntityType.ZOMBIE, level, 3000, MobSpawnType.SPAWNER));
            // A natural wither is expected to pass even though the area already holds 18 monsters.
            assertTrue(spawns(EntityType.WITHER, level, 3000, MobSpawnType.NATURAL));
            // x 3060 is 60 blocks from the crowd at 3000, so this spot lies outside the counted
            // radius.
            assertTrue(spawns(EntityType.ZOMBIE, level, 3060, MobSpawnType.NATURAL));
        } finally {
            for (Entity e : level.m_8583_()) if (e instanceof Mob && Math.abs(e.m_20185_() - 3000) < 40) e.m_146870_();
        }
    }
}
