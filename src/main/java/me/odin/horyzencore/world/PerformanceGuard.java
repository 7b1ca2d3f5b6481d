/*
 * Limits natural spawns of monster-category and creature-category mobs. Each spawn triggers a
 * count of living mobs of the same category in a box around the spawn point, and the spawn is
 * cancelled once that count reaches the configured cap. Settings come from a JSON file in the
 * config directory at server start. They pass through validate and are then written back, so the
 * file shows every key with its normalised value. The spawn handler reads the shared volatile
 * settings reference once per event, so one event never mixes values from two loads. Before the
 * first server start, the built-in defaults apply.
 */
package me.odin.horyzencore.world;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.moblevel.MobLevelSystem;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Light server-performance guard.
 *
 * Cancels natural monster and animal spawns when enough mobs of the same category are already
 * around the spawn point. Bosses are never capped.
 *
 * Config: {@code config/horyzencore_performance.json}.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PerformanceGuard
{
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_performance.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Replaced as a whole object by each load and never modified in place after publication, so
     * readers see a complete Settings.
     */
    private static volatile Settings settings = new Settings();

    private PerformanceGuard() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event)
    {
        settings = load();
    }

    /**
     * LOWEST priority makes this run after handlers registered at higher priorities for the same
     * event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event)
    {
        Settings current = settings;
        if (!current.spawn_density_cap.enabled) return;
        // Any spawn type other than NATURAL passes through uncapped.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;

        Mob candidate = event.getEntity();
        MobCategory category = candidate.m_6095_().m_20674_();
        // Every other category maps to 0, and a configured cap of 0 also turns the check off for
        // that category.
        int cap = switch (category)
        {
            case MONSTER -> current.spawn_density_cap.max_monsters;
            case CREATURE -> current.spawn_density_cap.max_animals;
            default -> 0;
        };
        // Bosses are exempt from the cap themselves, but bosses already nearby still count toward
        // it for other spawns.
        if (cap <= 0 || MobLevelSystem.isBoss(candidate)) return;

        double radius = current.spawn_density_cap.radius;
        // The box is half as tall as it is wide: radius 32 around y=64 spans x±32, y 48..80 and
        // z±32.
        AABB area = new AABB(
                event.getX() - radius, event.getY() - radius / 2.0, event.getZ() - radius,
                event.getX() + radius, event.getY() + radius / 2.0, event.getZ() + radius);

        // Counts only entities of the same MobCategory whose m_6084_() is true, regardless of
        // their exact type.
        int nearby = event.getLevel().m_6443_(Mob.class, area,
                mob -> mob.m_6084_() && mob.m_6095_().m_20674_() == category).size();

        // The comparison uses >=: with max_monsters 18, 17 nearby lets the spawn through and 18
        // cancels it.
        if (nearby >= cap)
        {
            event.setSpawnCancelled(true);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Config                                                                                      */
    /* ------------------------------------------------------------------------------------------ */

    private static Settings load()
    {
        Settings loaded = new Settings();
        try
        {
            // Creates the config directory so the write below also succeeds on first run,
            // producing a file of defaults.
            Files.createDirectories(PATH.getParent());
            if (Files.exists(PATH))
            {
                try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8))
                {
                    // Keys absent from the file keep the field initialisers of Settings, because
                    // Gson populates a default-constructed object.
                    Settings parsed = GSON.fromJson(reader, Settings.class);
                    // An empty file parses to null and leaves the defaults in place.
                    if (parsed != null) loaded = parsed;
                }
            }
            loaded.validate();
            // Rewrites the file on every load, so out-of-range values in it are replaced by their
            // validated values.
            try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8))
            {
                GSON.toJson(loaded, writer);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a failed write after a successful parse, discards the parsed
            // values and uses plain defaults.
            Horyzencore.LOGGER.warn("Could not load {}, using defaults", PATH, e);
            loaded = new Settings();
        }
        return loaded;
    }

    private static final class Settings
    {
        /**
         * Read and written like any other field, so this text is restored in the file on each
         * load.
         */
        String[] _documentation = {
                "spawn_density_cap: natural spawns are skipped when this many mobs of the same kind are already",
                "                   within 'radius' blocks. Stops mob piles in caves and around spawn-heavy mods."
        };
        SpawnDensityCap spawn_density_cap = new SpawnDensityCap();

        static final class SpawnDensityCap
        {
            boolean enabled = true;
            double radius = 32.0;
            int max_monsters = 18;
            int max_animals = 12;
        }

        void validate()
        {
            if (this.spawn_density_cap == null) this.spawn_density_cap = new SpawnDensityCap();
            // Radius is passed through Mth.m_14008_ with bounds 8.0 and 128.0.
            this.spawn_density_cap.radius = Mth.m_14008_(this.spawn_density_cap.radius, 8.0, 128.0);
            // Both caps are passed through Mth.m_14045_ with bounds 0 and 500; 0 turns off the cap
            // for that category.
            this.spawn_density_cap.max_monsters = Mth.m_14045_(this.spawn_density_cap.max_monsters, 0, 500);
            this.spawn_density_cap.max_animals = Mth.m_14045_(this.spawn_density_cap.max_animals, 0, 500);
        }
    }
}
