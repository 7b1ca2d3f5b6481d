// Stand-in for Minecraft's Direction: the six block faces (used as the side argument of capabilities).
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
