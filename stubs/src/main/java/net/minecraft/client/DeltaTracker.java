// Stand-in for Minecraft's DeltaTracker (time elapsed since the last frame), which cannot be downloaded here.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getRealtimeDeltaTicks();
}
