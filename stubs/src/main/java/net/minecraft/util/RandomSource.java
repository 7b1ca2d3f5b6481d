// Stand-in for Minecraft's RandomSource: a random number source (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return create(new Random().nextLong()); } // create

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public long m_188505_() { return r.nextLong(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
        };
    }

    int m_188503_(int bound); // nextInt; throws when bound <= 0
    long m_188505_(); // nextLong
    float m_188501_(); // nextFloat
    double m_188500_(); // nextDouble
}
