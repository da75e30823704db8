// Stand-in for Minecraft's WorldgenRandom, which cannot be downloaded here.
package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

public class WorldgenRandom extends Random implements RandomSource {
    public WorldgenRandom(long seed) {
        super(seed);
    }
}
