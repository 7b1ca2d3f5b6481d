// Stand-in for Minecraft's MinecraftServer: the integrated server: levels (vanilla three + data-pack dimensions), players, commands, ticking and saving, firing Forge's server events.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer implements CommandSource {
    /** World-wide values vanilla keeps in level.dat: game time (shared by all dimensions) and weather. */
    public static final class WorldData { public long gameTime; public int clearTime, rainTime, thunderTime; public boolean raining, thundering; }

    private final Path worldDir;
    /**
     * Keyed by location alone, so getLevel finds a level for any key with that location whatever
     * its registry, while Minecraft keys by the ResourceKey and returns null for a key of another
     * registry.
     */
    private final Map<ResourceLocation, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final WorldData worldData = new WorldData();
    private Commands commands;
    private int tickCount;
    private int playerPermissionLevel = 4;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.playerList = new PlayerList(this, worldDir.resolve("playerdata").toFile());
    }

    // ---- lifecycle (host) ----

    /** Host: commands (RegisterCommandsEvent, as Forge fires it while the server's resources load), ServerAboutToStartEvent,
     *  the levels with LevelEvent.Load each, their saved entities, then ServerStartingEvent — Forge's order. */
    public void startServer() {
        loadWorldData();
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        createLevel(Level.f_46428_, worldDir.toFile());
        createLevel(Level.f_46429_, worldDir.resolve("DIM-1").toFile());
        createLevel(Level.f_46430_, worldDir.resolve("DIM1").toFile());
        // Extra levels come only from dimension files on the classpath, while Minecraft builds
        // them from the loaded data packs, the world's own included.
        for (ResourceLocation id : findDimensions()) {
            createLevel(ResourceKey.m_135785_(Registries.f_256858_, id), worldDir.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).toFile());
        }
        // Every saved entity of each level is loaded here at start, where Minecraft loads entities
        // along with their chunks.
        for (ServerLevel level : levels.values()) level.loadEntities();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    private void createLevel(ResourceKey<Level> key, File folder) {
        if (levels.containsKey(key.m_135782_())) return;
        ServerLevel level = new ServerLevel(this, key, folder);
        levels.put(key.m_135782_(), level);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    /** Host helper: the paths under data/ on the classpath, three folders deep ("horyzencore/dimension/horyzen_void.json"). */
    public static TreeSet<String> dataFiles() {
        TreeSet<String> files = new TreeSet<>();
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> walk = Files.walk(data, 3)) {
                        walk.map(p -> data.relativize(p).toString().replace(File.separatorChar, '/')).forEach(files::add);
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith("data/")).forEach(n -> files.add(n.substring(5)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list data packs on the classpath", e);
        }
        return files;
    }

    /** Every data/<ns>/dimension/<path>.json on the classpath; a fixed biome named by its generator is remembered for getBiome. */
    private static List<ResourceLocation> findDimensions() {
        List<ResourceLocation> out = new ArrayList<>();
        for (String f : dataFiles()) {
            String[] parts = f.split("/");
            if (parts.length != 3 || !parts[1].equals("dimension") || !parts[2].endsWith(".json")) continue;
            ResourceLocation id = new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - 5));
            out.add(id);
            try (var in = MinecraftServer.class.getClassLoader().getResourceAsStream("data/" + f)) {
                JsonObject gen = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("generator");
                // Reads only a plain biome id at generator.settings.biome or
                // generator.biome_source.biome, while Minecraft decodes the whole generator; any
                // other biome source gives no fixed biome here.
                JsonElement biome = gen == null ? null
                        : gen.has("settings") && gen.getAsJsonObject("settings").has("biome") ? gen.getAsJsonObject("settings").get("biome")
                        : gen.has("biome_source") && gen.getAsJsonObject("biome_source").has("biome") ? gen.getAsJsonObject("biome_source").get("biome") : null;
                if (biome != null && biome.isJsonPrimitive()) {
                    ResourceLocation biomeId = new ResourceLocation(biome.getAsString());
                    Biomes.overworldAt(0, 0); // the vanilla biomes are registered first
                    if (!ForgeRegistries.BIOMES.containsKey(biomeId)) ForgeRegistries.BIOMES.register(biomeId, new Biome());
                    Level.FIXED_BIOMES.put(ResourceKey.m_135785_(Registries.f_256858_, id), ResourceKey.m_135785_(Registries.f_256952_, biomeId));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    /** Host: one server tick: ServerTickEvent START, each level's tick, then each player's tick (PlayerTickEvent START/END), ServerTickEvent END. */
    public void tickServer() {
        // haveTime always answers true here, where Minecraft reports whether the tick still has
        // time left.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        playerList.tickPlayers();
        if (tickCount % 6000 == 0) save();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** Host: saves players, levels (saved data, blocks, entities) and the world data. */
    public void save() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save();
        // Only game time and weather go into level.dat, a small part of what Minecraft keeps
        // there; loadWorldData reads back just these six values.
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", worldData.gameTime);
        data.m_128379_("raining", worldData.raining);
        data.m_128379_("thundering", worldData.thundering);
        data.m_128405_("clearWeatherTime", worldData.clearTime);
        data.m_128405_("rainTime", worldData.rainTime);
        data.m_128405_("thunderTime", worldData.thunderTime);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            Files.createDirectories(worldDir);
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadWorldData() {
        File file = worldDir.resolve("level.dat").toFile();
        if (!file.exists()) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file).m_128469_("Data");
            worldData.gameTime = data.m_128454_("Time");
            worldData.raining = data.m_128471_("raining");
            worldData.thundering = data.m_128471_("thundering");
            worldData.clearTime = data.m_128451_("clearWeatherTime");
            worldData.rainTime = data.m_128451_("rainTime");
            worldData.thunderTime = data.m_128451_("thunderTime");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: logs every player out, saves, fires LevelEvent.Unload per level and clears the current server. */
    public void stopServer() {
        playerList.removeAll();
        save();
        for (ServerLevel level : levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // ---- queries ----

    public ServerLevel m_129880_(ResourceKey<Level> key) { return key == null ? null : levels.get(key.m_135782_()); } // getLevel (null if unknown)
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_.m_135782_()); } // overworld
    public Iterable<ServerLevel> m_129785_() { return levels.values(); } // getAllLevels
    public PlayerList m_6846_() { return playerList; } // getPlayerList
    public Commands m_129892_() { return commands; } // getCommands
    public RegistryAccess.Frozen m_206579_() { return RegistryAccess.BUILTIN; } // registryAccess
    public StructureTemplateManager getStructureManager() { return structureManager; }
    public WorldData worldData() { return worldData; }
    public Path getWorldDir() { return worldDir; }

    /** Host: the permission level players get (4 with cheats on, 0 without). */
    public void setPlayerPermissionLevel(int level) { playerPermissionLevel = level; }
    /**
     * Every profile gets the same level, while Minecraft looks the profile up in the ops list and
     * gives non-ops 0.
     */
    public int getProfilePermissions(GameProfile profile) { return playerPermissionLevel; }

    public CommandSourceStack m_129893_() { // createCommandSourceStack
        ServerLevel overworld = m_129783_();
        Vec3 spawn = overworld == null ? Vec3.f_82478_ : new Vec3(overworld.m_220360_().m_123341_(), overworld.m_220360_().m_123342_(), overworld.m_220360_().m_123343_());
        return new CommandSourceStack(this, spawn, Vec2.f_82462_, overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    /**
     * Prints to standard output with a prefix, where Minecraft's server writes system messages to
     * its log.
     */
    @Override public void m_213846_(Component message) { System.out.println("[server] " + message.getString()); } // sendSystemMessage
}
