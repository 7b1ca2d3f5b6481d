// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static float m_14116_(float v) { return (float) Math.sqrt(v); } // sqrt
    public static int m_14167_(float v) { return (int) Math.ceil(v); } // ceil
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); } // clamp
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); } // clamp
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); } // clamp
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); } // lerp
    public static int m_216271_(RandomSource random, int min, int max) { return min >= max ? min : random.m_188503_(max - min + 1) + min; } // nextInt (inclusive)
}
