// Stand-in for Minecraft's HolderGetter, which cannot be downloaded here.
package net.minecraft.core;

public interface HolderGetter<T> {
}
