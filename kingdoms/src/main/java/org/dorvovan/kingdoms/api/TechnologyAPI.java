/*
 * Lets callers add research nodes at runtime and look them up. Each registration builds a
 * ResearchNode with a fixed description and category and fixed remaining fields. The node goes
 * into a local concurrent map and is also handed to ResearchRegistry, so lookups normally find it
 * in the registry first.
 */
package org.dorvovan.kingdoms.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;

public interface TechnologyAPI {
    void registerTechnology(ResourceLocation techId, String displayName, int scrapCost, int fragmentCost);

    Optional<ResearchNode> getTechnology(ResourceLocation techId);

    static TechnologyAPI getInstance() {
        if (InstanceHolder.INSTANCE == null) {
            InstanceHolder.INSTANCE = new TechnologyAPIImpl();
        }
        return InstanceHolder.INSTANCE;
    }

    class InstanceHolder {
        public static TechnologyAPI INSTANCE = new TechnologyAPIImpl();
    }

    class TechnologyAPIImpl implements TechnologyAPI {
        /**
         * Holds every node added through this instance, keyed by id; registering the same id again
         * replaces the earlier entry here.
         */
        private final Map<ResourceLocation, ResearchNode> customTechnologies = new ConcurrentHashMap<>();

        @Override
        public void registerTechnology(ResourceLocation techId, String displayName, int scrapCost, int fragmentCost) {
            ResearchNode node = new ResearchNode(
                    techId,
                    displayName,
                    "Custom technology registered via API.",
                    "Custom",
                    scrapCost,
                    fragmentCost,
                    null,
                    Set.of(),
                    List.of(),
                    60,
                    0.0f
            );
            customTechnologies.put(techId, node);
            ResearchRegistry.register(node);
        }

        @Override
        public Optional<ResearchNode> getTechnology(ResourceLocation techId) {
            // The registry is checked first, so its entry wins over the local map for the same id.
            Optional<ResearchNode> existing = ResearchRegistry.get(techId);
            if (existing.isPresent()) return existing;
            return Optional.ofNullable(customTechnologies.get(techId));
        }
    }
}
