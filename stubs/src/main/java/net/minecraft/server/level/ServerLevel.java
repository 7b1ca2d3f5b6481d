// Stand-in for Minecraft's ServerLevel: a server dimension: entity store with join/leave events, ticking, saved data, blocks (with their block entities) and entities saved under its folder.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final File folder;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> forcedChunks = new HashSet<>();

    /** Host constructor: folder is the dimension's save folder (the world folder for the overworld). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(new File(folder, "data"));
        loadBlocks();
    }

    @Override public MinecraftServer m_7654_() { return server; } // getServer
    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage
    public StructureTemplateManager m_215082_() { return server.getStructureManager(); } // getStructureManager
    @Override public long m_46467_() { return server.worldData().gameTime; } // getGameTime (shared by all dimensions, as vanilla)

    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) { // setWeatherParameters
        MinecraftServer.WorldData w = server.worldData();
        w.clearTime = clearTime; w.rainTime = weatherTime; w.thunderTime = weatherTime;
        w.raining = raining; w.thundering = thundering;
    }

    /** Vanilla advanceWeatherCycle: the overworld runs the shared weather clock; each level with a sky moves its rain and thunder levels toward it. */
    private void advanceWeather() {
        MinecraftServer.WorldData w = server.worldData();
        if (m_46472_().equals(f_46428_)) {
            if (w.clearTime > 0) {
                w.clearTime--;
                w.thunderTime = w.thundering ? 0 : 1; w.rainTime = w.raining ? 0 : 1;
                w.thundering = false; w.raining = false;
            } else {
                if (w.thunderTime > 0) { if (--w.thunderTime == 0) w.thundering = !w.thundering; }
                else w.thunderTime = w.thundering ? 3600 + f_46441_.m_188503_(12001) : 12000 + f_46441_.m_188503_(168001);
                if (w.rainTime > 0) { if (--w.rainTime == 0) w.raining = !w.raining; }
                else w.rainTime = w.raining ? 12000 + f_46441_.m_188503_(12001) : 12000 + f_46441_.m_188503_(168001);
            }
        }
        if (!hasSkyLight()) return;
        m_46707_(thunderLevel + (w.thundering ? 0.01F : -0.01F));
        m_46734_(rainLevel + (w.raining ? 0.01F : -0.01F));
    }

    public boolean m_8602_(int x, int z, boolean forced) { // setChunkForced
        ChunkPos pos = new ChunkPos(x, z);
        if (forced) { m_6325_(x, z); return forcedChunks.add(pos); }
        return forcedChunks.remove(pos);
    }

    /**
     * Unlike vanilla, which sends a particle packet to each player within 32 blocks and returns
     * that count, this stub sends nothing and only counts the players in range.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { // sendParticles
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            double ox = p.m_20185_() - x, oy = p.m_20186_() - y, oz = p.m_20189_() - z;
            if (ox * ox + oy * oy + oz * oz < 32 * 32) sent++;
        }
        return sent;
    }

    @Override public List<ServerPlayer> m_6907_() { // players
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) { // getEntity
        for (Entity e : entities) if (e.m_20148_().equals(id) && !e.m_213877_()) return e;
        return null;
    }

    // ---- entity store (host plumbing) ----

    @Override public boolean m_7967_(Entity entity) { // addFreshEntity: EntityJoinLevelEvent may cancel it
        return addEntity(entity, false);
    }

    private boolean addEntity(Entity entity, boolean fromDisk) {
        if (entity.m_213877_() || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, fromDisk))) return false;
        entities.add(entity);
        for (ServerPlayer p : m_6907_()) net.minecraftforge.common.ForgeHooks.onStartEntityTracking(entity, p); // players here see it
        return true;
    }

    /** Host: a player enters this level (login, respawn, dimension change); fires EntityJoinLevelEvent. */
    public void addPlayer(ServerPlayer player) {
        if (entities.contains(player)) return;
        entities.add(player);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false));
        for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_()) net.minecraftforge.common.ForgeHooks.onStartEntityTracking(e, player); // it sees all here
    }

    /** Host: takes an entity out of this level (discarded, killed, logged out, changed dimension); fires EntityLeaveLevelEvent once. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Host: one level tick: LevelTickEvent START, game time (overworld), non-player entities, removal of removed ones, block entities, LevelTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, () -> true));
        advanceWeather();
        if (m_46472_().equals(f_46428_)) server.worldData().gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || e instanceof Player) continue;
            e.f_19797_++;
            e.m_8119_();
        }
        for (Entity e : new ArrayList<>(entities)) if (e.m_213877_()) removeEntity(e);
        new ArrayList<>(blockEntities.values()).forEach(BlockEntity::tick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, () -> true));
    }

    // ---- player block actions (host) ----

    /** Host: a player breaks a block; BlockEvent.BreakEvent may cancel it. Returns whether the block was removed. */
    public boolean playerBreakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (state.isAir() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, state, player))) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Host: a player places a block; BlockEvent.EntityPlaceEvent may cancel it. Returns whether it was placed. */
    public boolean playerPlaceBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        BlockState replaced = m_8055_(pos);
        m_7731_(pos, state, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, pos, state, player))) {
            m_7731_(pos, replaced, 3);
            return false;
        }
        return true;
    }

    // ---- saving (host) ----

    /** Host: writes dirty saved data, the block map and the non-player entities. */
    public void save() {
        dataStorage.save();
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        blocks.forEach((packed, state) -> {
            CompoundTag b = new CompoundTag();
            BlockPos pos = BlockPos.of(packed);
            b.m_128405_("x", pos.m_123341_()); b.m_128405_("y", pos.m_123342_()); b.m_128405_("z", pos.m_123343_());
            b.m_128359_("Name", String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
            CompoundTag props = new CompoundTag();
            state.properties().forEach(props::m_128359_);
            b.m_128365_("Properties", props);
            if (blockEntities.containsKey(packed)) b.m_128365_("BlockEntity", blockEntities.get(packed).save());
            list.add(b);
        });
        root.m_128365_("blocks", list);
        ListTag saved = new ListTag();
        for (Entity e : entities) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (e instanceof Player || e.m_213877_() || id == null) continue;
            CompoundTag t = e.m_20240_(new CompoundTag());
            t.m_128359_("id", id.toString());
            saved.add(t);
        }
        root.m_128365_("entities", saved);
        write(root, new File(folder, "horyzen_level.dat"));
    }

    private void loadBlocks() {
        CompoundTag root = read(new File(folder, "horyzen_level.dat"));
        if (root == null) return;
        ListTag list = root.m_128437_("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.m_128728_(i);
            HashMap<String, String> props = new HashMap<>();
            CompoundTag p = b.m_128469_("Properties");
            for (String k : p.m_128431_()) props.put(k, p.m_128461_(k));
            BlockPos pos = new BlockPos(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
            m_7731_(pos, new BlockState(Blocks.byId(new ResourceLocation(b.m_128461_("Name"))), props), 2);
            if (m_7702_(pos) != null) m_7702_(pos).load(b.m_128469_("BlockEntity"));
        }
    }

    /** Host: brings back the saved non-player entities (EntityJoinLevelEvent with loadedFromDisk = true). */
    public void loadEntities() {
        CompoundTag root = read(new File(folder, "horyzen_level.dat"));
        if (root == null) return;
        ListTag list = root.m_128437_("entities", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("id"));
            EntityType<?> type = id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id) ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            Entity e = type == null ? null : type.m_20615_(this);
            if (e == null) { System.err.println("Skipping saved entity of unknown type " + id); continue; }
            e.m_20258_(t);
            addEntity(e, true);
        }
    }

    private static CompoundTag read(File file) {
        if (!file.exists()) return null;
        try { return NbtIo.readCompressed(file); } catch (IOException e) { throw new UncheckedIOException("Could not read " + file, e); }
    }

    private static void write(CompoundTag tag, File file) {
        try { file.getParentFile().mkdirs(); NbtIo.writeCompressed(tag, file); } catch (IOException e) { throw new UncheckedIOException("Could not write " + file, e); }
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
