package org.dorvovan.kingdoms.recipe;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;

/**
 * Looks up which research gates an item.
 */
public class ResearchGatedRecipe {

    /**
     * Returns the first registered ResearchNode whose unlocked blueprints include
     * the given item, otherwise empty.
     */
    public static Optional<ResearchNode> getRequiredResearch(ResourceLocation itemId) {
        // This is a linear scan on every call. If several nodes list the item, the registry's
        // iteration order decides which node is returned.
        return ResearchRegistry.getAll().stream()
                .filter(node -> node.unlockedBlueprints().contains(itemId))
                .findFirst();
    }
}
