// Stand-in for Minecraft's HolderLookup, which cannot be downloaded here.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // Only built-in registries resolve; data-driven ones like LOOT_TABLE throw here,
            // unlike vanilla.
            Registry<T> registry = (Registry<T>) BuiltInRegistries.byKey(key);
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key.location());
            }
            return () -> registry;
        }
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        Registry<T> registry();
    }
}
