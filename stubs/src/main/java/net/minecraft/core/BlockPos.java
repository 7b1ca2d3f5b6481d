// Stand-in for Minecraft's BlockPos: block coordinates; betweenClosed reuses one mutable position as vanilla does.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    @Override public BlockPos m_7918_(int dx, int dy, int dz) { // offset
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7949_() { return this; } // immutable

    public long asLong() { return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | ((long) m_123342_() & 0xFFFL); }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) { // betweenClosed
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), y0 = Math.min(a.m_123342_(), b.m_123342_()), z0 = Math.min(a.m_123343_(), b.m_123343_());
        int x1 = Math.max(a.m_123341_(), b.m_123341_()), y1 = Math.max(a.m_123342_(), b.m_123342_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        int w = x1 - x0 + 1, h = y1 - y0 + 1, d = z1 - z0 + 1;
        long total = (long) w * h * d;
        return () -> new Iterator<>() {
            final MutableBlockPos cursor = new MutableBlockPos();
            long index;
            public boolean hasNext() { return index < total; }
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int dx = (int) (i % w), dy = (int) (i / w % h), dz = (int) (i / w / h);
                return cursor.set(x0 + dx, y0 + dy, z0 + dz);
            }
        };
    }

    /**
     * Offsetting by all-zero deltas gives back this mutable cursor itself, through BlockPos's
     * shortcut, whereas Minecraft's MutableBlockPos offset always returns an immutable copy.
     */
    public static class MutableBlockPos extends BlockPos {
        private int mx, my, mz;
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos set(int x, int y, int z) { mx = x; my = y; mz = z; return this; }
        @Override public int m_123341_() { return mx; }
        @Override public int m_123342_() { return my; }
        @Override public int m_123343_() { return mz; }
        @Override public BlockPos m_7949_() { return new BlockPos(mx, my, mz); }
    }
}
