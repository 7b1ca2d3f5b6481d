// Stand-in for Minecraft's Biome: a biome object; its identity is its registry key (see Biomes).
package net.minecraft.world.level.biome;

public class Biome {
}
