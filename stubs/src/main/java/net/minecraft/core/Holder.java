// Stand-in for Minecraft's Holder, which cannot be downloaded here.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    ResourceKey<T> getKey();

    record Direct<T>(T value, ResourceKey<T> getKey) implements Holder<T> {
    }
}
