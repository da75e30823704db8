/*
 * Describes one building blueprint: the block state expected at each position, a text role for
 * positions, a category and a minimum integrity fraction needed for the building to operate.
 */
package org.dorvovan.kingdoms.schematic;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public record BuildingSchematic(ResourceLocation id, String name, String category,
                                Map<BlockPos, BlockState> requiredBlocks,
                                Map<BlockPos, String> blockRoles,
                                float minIntegrityForOperation) {
    public BuildingSchematic(ResourceLocation id, String name, String category,
                             Map<BlockPos, BlockState> requiredBlocks,
                             Map<BlockPos, String> blockRoles) {
        // Callers that omit the threshold get 0.80, so the building counts as operational at 80
        // percent integrity.
        this(id, name, category, requiredBlocks, blockRoles, 0.80f);
    }
}
