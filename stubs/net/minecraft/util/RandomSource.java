// Stand-in for Minecraft 1.20.1's RandomSource: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    float m_188501_();

    double m_188500_();

    int m_188503_(int bound);

    record Simple(Random random) implements RandomSource {
        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }
    }
}
