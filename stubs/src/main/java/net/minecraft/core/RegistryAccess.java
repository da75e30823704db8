// Stand-in for Minecraft's RegistryAccess, which cannot be downloaded here.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
    };
}
