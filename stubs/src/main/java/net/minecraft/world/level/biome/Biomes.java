// Stand-in for Minecraft's Biomes: keys of a few vanilla biomes, registered into the biome registry, and the plain position rule.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only 15 of vanilla's biome keys exist here.
 */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> FOREST = register("forest");
    public static final ResourceKey<Biome> DESERT = register("desert");
    public static final ResourceKey<Biome> TAIGA = register("taiga");
    public static final ResourceKey<Biome> SAVANNA = register("savanna");
    public static final ResourceKey<Biome> SWAMP = register("swamp");
    public static final ResourceKey<Biome> JUNGLE = register("jungle");
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains");
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest");
    public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest");
    public static final ResourceKey<Biome> BADLANDS = register("badlands");
    public static final ResourceKey<Biome> OCEAN = register("ocean");
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes");
    public static final ResourceKey<Biome> THE_END = register("the_end");
    public static final ResourceKey<Biome> THE_VOID = register("the_void");

    /** Overworld bands of 512 blocks along x and z; the band holding the origin is plains. */
    private static final List<ResourceKey<Biome>> OVERWORLD = List.of(PLAINS, FOREST, DESERT, TAIGA, SAVANNA, SWAMP, JUNGLE, SNOWY_PLAINS, BIRCH_FOREST, DARK_FOREST, BADLANDS, OCEAN);

    private Biomes() {}

    /**
     * Vanilla Biomes only creates keys, while here each name also registers an empty Biome unless
     * the id is already present.
     */
    private static ResourceKey<Biome> register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        if (!ForgeRegistries.BIOMES.containsKey(id)) ForgeRegistries.BIOMES.register(id, new Biome());
        return ResourceKey.m_135785_(Registries.f_256952_, id);
    }

    /** Host helper: the overworld biome at a block column. */
    public static ResourceKey<Biome> overworldAt(int x, int z) {
        int band = Math.floorMod(Math.floorDiv(x, 512) * 7 + Math.floorDiv(z, 512) * 5, OVERWORLD.size());
        return OVERWORLD.get(band);
    }
}
