package org.dorvovan.kingdoms.research;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Represents a single node in the research skill tree.
 */
public record ResearchNode(
    ResourceLocation id,
    String name,
    String description,
    String category,
    int scrapCost,
    int techFragmentCost,
    ResourceLocation requiredPrototype,
    Set<ResourceLocation> parentNodeIds,
    List<ResourceLocation> unlockedBlueprints,
    int researchTimeSeconds,
    float instabilityFactor
) {
    /**
     * Convenience constructor with a 60 second research time and no instability.
     */
    public ResearchNode(ResourceLocation id, String name, String description, String category, int scrapCost,
                        int techFragmentCost, ResourceLocation requiredPrototype,
                        Set<ResourceLocation> parentNodeIds, List<ResourceLocation> unlockedBlueprints) {
        // Defaults are a 60 second research time and an instability of 0, which isHighRisk never
        // flags.
        this(id, name, description, category, scrapCost, techFragmentCost,
             requiredPrototype, parentNodeIds, unlockedBlueprints, 60, 0f);
    }
    
    /**
     * Calculates the scaled cost based on server player count.
     * Increases cost by 5% per player.
     */
    public int getEffectiveScrapCost(int playerCount) {
        // Truncates toward zero: 50 scrap with 3 players gives 50 * 1.15 = 57.5, stored as 57.
        return (int) (scrapCost * (1f + (playerCount * 0.05f)));
    }
    
    /**
     * Calculates the effective fragment cost based on completed parents.
     * More completed parents means lower cost, never below 1.
     */
    public int getEffectiveFragmentCost(int completedParents) {
        // The floor applies even when techFragmentCost is 0: cost 3 with 5 completed parents gives
        // 1.
        return Math.max(1, techFragmentCost - completedParents);
    }
    
    /**
     * Returns true if the instability factor exceeds 0.5.
     */
    public boolean isHighRisk() {
        // Strictly greater, so a factor of exactly 0.5 is not high risk.
        return instabilityFactor > 0.5f;
    }
}
