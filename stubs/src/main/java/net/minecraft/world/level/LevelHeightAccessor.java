// Stand-in for Minecraft's LevelHeightAccessor, which cannot be downloaded here.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getMinBuildHeight() {
        return -64;
    }

    default int getMaxBuildHeight() {
        return 320;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }
}
