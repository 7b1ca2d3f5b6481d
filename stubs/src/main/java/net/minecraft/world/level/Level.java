// Stand-in for Minecraft's Level: dimension key, side, game time, weather, a sparse block map with block entities, and the entity store with vanilla queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = key("overworld"); // OVERWORLD
    public static final ResourceKey<Level> f_46429_ = key("the_nether"); // NETHER
    public static final ResourceKey<Level> f_46430_ = key("the_end"); // END
    /** Dimensions whose whole area is one biome (nether, end, and data-pack dimensions naming a fixed biome); others use the overworld bands. */
    public static final Map<ResourceKey<Level>, ResourceKey<Biome>> FIXED_BIOMES = new HashMap<>(Map.of(f_46429_, Biomes.NETHER_WASTES, f_46430_, Biomes.THE_END));

    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;
    protected float rainLevel, thunderLevel;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> key(String name) { return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name)); }

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    @Override public boolean m_5776_() { return f_46443_; } // isClientSide
    @Override public MinecraftServer m_7654_() { return null; } // getServer
    public long m_46467_() { return gameTime; } // getGameTime
    public boolean m_46471_() { return rainLevel > 0.2F; } // isRaining
    public boolean m_46470_() { return hasSkyLight() && thunderLevel * rainLevel > 0.9F; } // isThundering
    /**
     * The partial tick is ignored here, while vanilla blends the previous and current tick's rain
     * level by it; the same holds for the thunder level below.
     */
    public float m_46722_(float partialTick) { return rainLevel; } // getRainLevel
    public float m_46661_(float partialTick) { return thunderLevel * rainLevel; } // getThunderLevel
    public void m_46734_(float level) { rainLevel = Math.max(0F, Math.min(1F, level)); } // setRainLevel
    public void m_46707_(float level) { thunderLevel = Math.max(0F, Math.min(1F, level)); } // setThunderLevel
    /**
     * Sky light is judged by the dimension key alone, whereas vanilla reads the dimension type, so
     * every data-pack dimension counts as having sky here.
     */
    protected boolean hasSkyLight() { return !dimension.equals(f_46429_) && !dimension.equals(f_46430_); } // the nether and the end have no sky
    /**
     * Always a fixed point here; vanilla reads the spawn stored in the level data.
     */
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); } // getSharedSpawnPos

    public DamageSources m_269111_() { // damageSources
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- entities ----

    /** Host hook: the entities this level answers queries from (a client level answers from the server level of its dimension). */
    public List<Entity> entityList() { return entities; }

    public boolean m_7967_(Entity entity) { return false; } // addFreshEntity (only a server level stores new entities)

    public Entity m_6815_(int id) { // getEntity
        for (Entity e : entityList()) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { // getAllEntities
        List<Entity> out = new ArrayList<>();
        for (Entity e : entityList()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entityList())) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); } // getEntitiesOfClass

    public List<? extends Player> m_6907_() { // players
        List<Player> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof Player p && !p.m_213877_()) out.add(p);
        return out;
    }

    public Player m_45930_(Entity from, double maxDistance) { // getNearestPlayer (spectators excluded, negative distance = unlimited)
        Player best = null;
        double bestSq = -1;
        for (Player p : m_6907_()) {
            if (p.m_5833_()) continue;
            double dx = p.m_20185_() - from.m_20185_(), dy = p.m_20186_() - from.m_20186_(), dz = p.m_20189_() - from.m_20189_();
            double sq = dx * dx + dy * dy + dz * dz;
            if ((maxDistance < 0 || sq < maxDistance * maxDistance) && (best == null || sq < bestSq)) { best = p; bestSq = sq; }
        }
        return best;
    }

    // ---- blocks, chunks, biomes ----

    @Override public BlockState m_8055_(BlockPos pos) { // getBlockState
        // Any unset position gives plain air, even outside build height, where vanilla gives void
        // air.
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    /**
     * The flags are ignored: no neighbour updates, client sync or place and remove hooks run,
     * unlike vanilla.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        BlockState old = state.isAir() ? blocks.remove(pos.asLong()) : blocks.put(pos.asLong(), state);
        if (old == null || old.m_60734_() != state.m_60734_()) { // another block: what the old one kept goes, the new one's starts
            BlockEntity entity = state.m_60734_().m_142194_(pos, state);
            if (entity == null) blockEntities.remove(pos.asLong());
            else blockEntities.put(pos.asLong(), entity);
        }
        return !state.equals(old == null ? Blocks.f_50016_.m_49966_() : old);
    }

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.asLong()); } // getBlockEntity

    /**
     * The coordinates are ignored and a new ChunkAccess comes back on each call, whereas vanilla
     * returns the chunk at that position.
     */
    public ChunkAccess m_6325_(int x, int z) { // getChunk
        return new ChunkAccess();
    }

    public Holder<Biome> m_204166_(BlockPos pos) { // getBiome
        ResourceKey<Biome> key = FIXED_BIOMES.get(dimension);
        if (key == null) key = Biomes.overworldAt(pos.m_123341_(), pos.m_123343_());
        return ForgeRegistries.BIOMES.getHolder(key).orElseThrow();
    }

    // ---- sounds ----

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
        Minecraft mc = Minecraft.m_91087_();
        // A client level stays silent here, whereas vanilla plays the sound when the excluded
        // player is the local one; a server level here only reports the local player's sound id to
        // the host instead of sending packets.
        if (f_46443_ || mc == null || mc.f_91074_ == null) return;
        double range = Math.max(16.0, 16.0 * volume);
        for (Player p : m_6907_()) {
            if (p == except || !p.m_20148_().equals(mc.f_91074_.m_20148_())) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            if (dx * dx + dy * dy + dz * dz <= range * range) mc.hostOutput("sound", String.valueOf(sound.m_11660_()));
        }
    }

    @Override public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
}
