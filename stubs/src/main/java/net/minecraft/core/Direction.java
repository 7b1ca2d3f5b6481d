// Stand-in for Minecraft's Direction: the block faces (used as the side argument of capabilities).
package net.minecraft.core;

/**
 * Only UP exists here; Minecraft's Direction has all six faces.
 */
public enum Direction { UP }
