package org.dorvovan.kingdoms.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.dorvovan.kingdoms.nation.NationManager;

/**
 * Public API for registering and querying unit blueprint unlock conditions.
 * Other mods can call BlueprintAPI.getInstance() to register their custom unit blueprints.
 */
public interface BlueprintAPI {

    /**
     * Registers a custom unit blueprint and the tech ID required to unlock it.
     * @param blueprintId The custom unit item/blueprint resource location.
     * @param category The categorization (e.g. "infantry", "vehicles", "structures").
     * @param requiredTech The Technology ID required to unlock this blueprint.
     */
    void registerBlueprint(ResourceLocation blueprintId, String category, ResourceLocation requiredTech);

    /**
     * Checks if a blueprint is unlocked for a specified nation.
     * @param blueprintId The blueprint ID.
     * @param nationId The target nation ID.
     * @return true if the technology requirement is satisfied.
     */
    boolean isBlueprintUnlocked(ResourceLocation blueprintId, String nationId);

    /**
     * Retrieves the global API instance.
     */
    static BlueprintAPI getInstance() {
        // INSTANCE is assigned when the holder initialises, so this branch only runs after
        // something sets it back to null. The field is public and writable, which lets another
        // implementation be swapped in for all callers.
        if (InstanceHolder.INSTANCE == null) {
            InstanceHolder.INSTANCE = new BlueprintAPIImpl();
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Singleton holder.
     */
    class InstanceHolder {
        public static BlueprintAPI INSTANCE = new BlueprintAPIImpl();
    }

    /**
     * Internal implementation of the BlueprintAPI.
     */
    class BlueprintAPIImpl implements BlueprintAPI {
        /**
         * Registering an ID that already exists replaces its category and required tech.
         */
        private final Map<ResourceLocation, BlueprintEntry> blueprints = new ConcurrentHashMap<>();

        @Override
        public void registerBlueprint(ResourceLocation blueprintId, String category, ResourceLocation requiredTech) {
            blueprints.put(blueprintId, new BlueprintEntry(category, requiredTech));
        }

        @Override
        public boolean isBlueprintUnlocked(ResourceLocation blueprintId, String nationId) {
            // An unknown blueprint is reported as locked, and so is a nation ID with no matching
            // nation.
            BlueprintEntry entry = blueprints.get(blueprintId);
            if (entry == null) return false;

            // The tech requirement is compared as the ResourceLocation's string form,
            // "namespace:path".
            return NationManager.getNation(nationId)
                    .map(n -> n.hasResearched(entry.requiredTech.toString()))
                    .orElse(false);
        }

        private record BlueprintEntry(String category, ResourceLocation requiredTech) {
        }
    }
}
