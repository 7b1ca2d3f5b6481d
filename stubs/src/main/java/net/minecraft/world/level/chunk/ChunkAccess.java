// Stand-in for Minecraft's ChunkAccess: a loaded chunk handle (there is no terrain; blocks live in the level's map).
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
