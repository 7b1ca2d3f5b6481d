// Stand-in for Minecraft's StatsCounter: stat values (0 when never counted).
package net.minecraft.stats;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class StatsCounter {
    protected final Object2IntOpenHashMap<Stat<?>> stats = new Object2IntOpenHashMap<>();

    public int m_13015_(Stat<?> stat) { return stats.getInt(stat); } // getValue
    public void increment(Stat<?> stat, int by) { stats.put(stat, (int) Math.min((long) stats.getInt(stat) + by, Integer.MAX_VALUE)); }
}
