// Stand-in for Minecraft's RandomSource, which cannot be downloaded here.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(seed);
    }

    int nextInt(int bound);

    int nextInt();

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** java.util.Random already has every method above. */
    class JavaRandom extends Random implements RandomSource {
        JavaRandom(long seed) {
            super(seed);
        }
    }
}
