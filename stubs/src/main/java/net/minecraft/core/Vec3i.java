// Stand-in for Minecraft's Vec3i: an immutable integer triple with vanilla equality and offsets.
package net.minecraft.core;

public class Vec3i {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0); // ZERO
    private final int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; } // getX
    public int m_123342_() { return y; } // getY
    public int m_123343_() { return z; } // getZ

    public Vec3i m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); } // offset

    public double m_203193_(Position p) { // distToCenterSqr
        double dx = m_123341_() + 0.5 - p.m_7096_(), dy = m_123342_() + 0.5 - p.m_7098_(), dz = m_123343_() + 0.5 - p.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && v.m_123341_() == m_123341_() && v.m_123342_() == m_123342_() && v.m_123343_() == m_123343_();
    }
    @Override public int hashCode() { return (m_123342_() + m_123343_() * 31) * 31 + m_123341_(); }
    /**
     * This stub prints the form "[1, 2, 3]", while Minecraft's Vec3i prints a class-named form
     * such as BlockPos{x=1, y=2, z=3}.
     */
    @Override public String toString() { return "[" + m_123341_() + ", " + m_123342_() + ", " + m_123343_() + "]"; }
}
