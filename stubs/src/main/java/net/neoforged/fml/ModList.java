// Stand-in for NeoForge's ModList, which cannot be downloaded here.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /**
     * The game has no such method; its loader fills the list.
     */
    public void add(String modId) {
        loaded.add(modId);
    }

    public Set<String> getModIds() {
        return loaded;
    }
}
