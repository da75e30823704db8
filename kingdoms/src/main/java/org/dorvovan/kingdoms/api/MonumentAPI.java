package org.dorvovan.kingdoms.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Public API for registering custom monument types.
 * Allows other mods to register monument spawn weights.
 */
public interface MonumentAPI {

    /**
     * Registers a custom monument type.
     * @param monumentId The resource location ID of the monument.
     * @param spawnWeight Weight determining spawn probabilities.
     */
    void registerMonumentType(ResourceLocation monumentId, int spawnWeight);

    /**
     * Retrieves the global API instance.
     */
    static MonumentAPI getInstance() {
        if (InstanceHolder.INSTANCE == null) {
            InstanceHolder.INSTANCE = new MonumentAPIImpl();
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * Singleton holder.
     */
    class InstanceHolder {
        /**
         * Same holder pattern as the other APIs. Reassigning INSTANCE changes the implementation
         * every caller receives.
         */
        public static MonumentAPI INSTANCE = new MonumentAPIImpl();
    }

    /**
     * Internal implementation of the MonumentAPI.
     */
    class MonumentAPIImpl implements MonumentAPI {
        private final Map<ResourceLocation, Integer> monumentWeights = new ConcurrentHashMap<>();

        @Override
        public void registerMonumentType(ResourceLocation monumentId, int spawnWeight) {
            // Negative weights are stored as 0, so a weight of -5 becomes 0. Registering an ID
            // again replaces its weight.
            monumentWeights.put(monumentId, Math.max(0, spawnWeight));
        }

        /**
         * Gets the spawn weights of registered custom monuments.
         * @return A map of monument IDs to randomization weights.
         */
        public Map<ResourceLocation, Integer> getWeights() {
            // Returns an immutable snapshot, so registrations made afterwards do not appear in it.
            // Reaching this method requires the MonumentAPIImpl type, because it is not on the
            // interface.
            return Map.copyOf(monumentWeights);
        }
    }
}
