// Stand-in for Minecraft's Clearable, which cannot be downloaded here.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
