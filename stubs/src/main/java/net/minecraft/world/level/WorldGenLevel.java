// Stand-in for Minecraft's WorldGenLevel, which cannot be downloaded here.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
