// Stand-in for Minecraft's RandomState (world generation noises; the flat world has none), which cannot be downloaded here.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
