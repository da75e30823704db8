/*
 * Compares each block the schematic requires, placed relative to the factory's position, against
 * the world. It sorts each one as matching, missing (air) or wrong, and returns the counts, the
 * positions and percentages. BaseFactoryBlockEntity.updateIntegrity uses the integrity percentage
 * for decay and the completion percentage for efficiency.
 */
package org.dorvovan.kingdoms.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.schematic.BuildingSchematic;

/**
 * Compares the blocks placed in the world against the expected schematic layout
 * and lets factories consume the validation result.
 */
public class StructureValidator {
    /**
     * Missing positions are listed separately but are not counted as incorrect; both groups lower
     * the percentages.
     */
    public record ValidationResult(
            int validCount,
            int incorrectCount,
            int totalRequired,
            float completionPercentage,
            float integrityPercentage,
            List<BlockPos> missingPositions,
            List<BlockPos> incorrectPositions
    ) {
    }

    public static ValidationResult validate(Level level, BlockPos origin, BuildingSchematic schematic) {
        if (schematic == null || schematic.requiredBlocks().isEmpty()) {
            // No schematic, or an empty one, counts as fully intact at 100%.
            return new ValidationResult(0, 0, 0, 100f, 100f, List.of(), List.of());
        }

        int valid = 0;
        int incorrect = 0;
        int total = schematic.requiredBlocks().size();
        List<BlockPos> missing = new ArrayList<>();
        List<BlockPos> wrong = new ArrayList<>();

        for (Map.Entry<BlockPos, BlockState> entry : schematic.requiredBlocks().entrySet()) {
            // The origin entry is skipped and taken off the total, so the controller never counts
            // against itself.
            if (entry.getKey().equals(BlockPos.ZERO)) {
                // the controller's own block stands at the origin
                total--;
                continue;
            }
            BlockPos worldPos = origin.offset(entry.getKey());
            BlockState actualState = level.getBlockState(worldPos);
            BlockState expectedState = entry.getValue();

            // States must match exactly, including properties such as facing.
            if (actualState.equals(expectedState)) {
                valid++;
            } else if (actualState.isAir()) {
                missing.add(worldPos);
            } else {
                incorrect++;
                wrong.add(worldPos);
            }
        }

        // Both percentages are valid divided by total. For example, 10 entries including the
        // origin leave 9; with 6 matching, 2 air and 1 wrong, both come to about 66.7. A schematic
        // holding only the origin gives 0.
        float completion = total > 0 ? ((float) valid / total) * 100f : 0f;
        float integrity = total > 0 ? (float) valid / total * 100f : 0f;

        return new ValidationResult(valid, incorrect, total, completion, integrity, missing, wrong);
    }
}
