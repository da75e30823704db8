/*
 * Builds one small ruin around an origin: a 9x9 stone-brick floor, a ring of walls with a two-high
 * doorway, a roof with a 3x3 skylight, and an inner blackstone platform that carries the mod's
 * core block, with four lanterns. Every position is written in local coordinates centred on the
 * origin, and getWorldPos turns it into a world position by rotating it about that origin.
 * postProcess places only the cells inside the box of the chunk being generated, so one piece can
 * be drawn over several calls. The origin and rotation round-trip through NBT, so a reloaded piece
 * is rebuilt at the same place and facing.
 */
package org.dorvovan.kingdoms.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.dorvovan.kingdoms.init.ModBlocks;
import org.dorvovan.kingdoms.init.ModStructures;

public class MonumentPiece extends StructurePiece {

    private final BlockPos origin;
    /**
     * Applied only in getWorldPos, to turn local offsets, and saved as its ordinal.
     */
    private final Rotation rotation;

    public MonumentPiece(BlockPos origin, Rotation rotation) {
        super(ModStructures.MONUMENT_PIECE.get(), 0, makeBoundingBox(origin));
        this.origin = origin;
        this.rotation = rotation;
    }

    public MonumentPiece(StructurePieceSerializationContext ctx, CompoundTag nbt) {
        super(ModStructures.MONUMENT_PIECE.get(), nbt);
        this.origin = new BlockPos(nbt.getInt("OX"), nbt.getInt("OY"), nbt.getInt("OZ"));
        // Saved as an ordinal, so reordering the Rotation constants would change how stored pieces
        // load.
        this.rotation = Rotation.values()[nbt.getInt("Rotation")];
        // Replaces the box the superclass read from the tag with one rebuilt from the stored
        // origin.
        this.boundingBox = makeBoundingBox(origin);
    }

    /**
     * Covers 9x7x9 blocks: x and z within ±4, and y from the origin to origin+6. A quarter turn
     * about the origin maps this square footprint onto itself, so the box does not depend on the
     * rotation.
     */
    private static BoundingBox makeBoundingBox(BlockPos origin) {
        return new BoundingBox(origin.getX() - 4, origin.getY(), origin.getZ() - 4,
                origin.getX() + 4, origin.getY() + 6, origin.getZ() + 4);
    }

    @Override
    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        // For example, with CLOCKWISE_90 the local doorway cell (0,1,-4) becomes origin+(4,1,0),
        // which puts the door on the +x side.
        return origin.offset(new BlockPos(x, y, z).rotate(rotation)).mutable();
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag nbt) {
        nbt.putInt("OX", origin.getX());
        nbt.putInt("OY", origin.getY());
        nbt.putInt("OZ", origin.getZ());
        nbt.putInt("Rotation", rotation.ordinal());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos structurePos) {
        // Foundation — stone bricks (9x9, 1 layer)
        for (int fx = -4; fx <= 4; fx++) {
            for (int fz = -4; fz <= 4; fz++) {
                // Limits placement to cells inside the chunk currently being generated.
                if (chunkBB.isInside(getWorldPos(fx, 0, fz))) {
                    placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), fx, 0, fz, chunkBB);
                }
            }
        }

        // Walls (4 layers high, y=1..4)
        for (int y = 1; y <= 4; y++) {
            for (int wx = -4; wx <= 4; wx++) {
                for (int wz = -4; wz <= 4; wz++) {
                    boolean isEdge = Math.abs(wx) == 4 || Math.abs(wz) == 4;
                    boolean isCorner = Math.abs(wx) == 4 && Math.abs(wz) == 4;
                    // Leaves a one-wide, two-high gap in the local -z wall, at y=1 and y=2.
                    boolean isDoorway = wz == -4 && wx == 0 && (y == 1 || y == 2);

                    // The bounds test runs before any random draw, so wall cells outside this
                    // chunk use up no random numbers.
                    if (isEdge && !isDoorway && chunkBB.isInside(getWorldPos(wx, y, wz))) {
                        if (isCorner) {
                            placeBlock(level, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), wx, y, wz, chunkBB);
                            continue;
                        }
                        // Battlement top row (y=4) uses slabs
                        if (y == 4) {
                            placeBlock(level, Blocks.STONE_BRICK_SLAB.defaultBlockState(), wx, y, wz, chunkBB);
                        } else {
                            // The second draw happens only when the first one fails. This gives
                            // about 15% cracked, 0.85×0.2 ≈ 17% mossy, and 68% plain bricks.
                            BlockState wallBlock = random.nextFloat() < 0.15F
                                    ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                    : random.nextFloat() < 0.2F
                                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                        : Blocks.STONE_BRICKS.defaultBlockState();
                            placeBlock(level, wallBlock, wx, y, wz, chunkBB);
                        }
                    }
                }
            }
        }

        // Roof — stone bricks (y=5)
        for (int rx = -4; rx <= 4; rx++) {
            for (int rz = -4; rz <= 4; rz++) {
                // Skips the central 3x3, so the roof places 81−9 = 72 blocks.
                boolean skipSkylight = Math.abs(rx) <= 1 && Math.abs(rz) <= 1;
                if (!skipSkylight && chunkBB.isInside(getWorldPos(rx, 5, rz))) {
                    placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), rx, 5, rz, chunkBB);
                }
            }
        }

        // Scattered cobblestone on the interior floor
        for (int mx = -3; mx <= 3; mx++) {
            for (int mz = -3; mz <= 3; mz++) {
                // The random draw comes before the bounds test, so each of the 49 interior cells
                // draws a number whether or not it is placed.
                if (random.nextFloat() < 0.12F && chunkBB.isInside(getWorldPos(mx, 1, mz))) {
                    placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), mx, 1, mz, chunkBB);
                }
            }
        }

        // Inner platform — 3x3 polished blackstone at y=1, center with chiseled block
        for (int px = -1; px <= 1; px++) {
            // Runs after the cobblestone pass, so the platform overwrites any cobblestone in the
            // central 3x3.
            for (int pz = -1; pz <= 1; pz++) {
                if (chunkBB.isInside(getWorldPos(px, 1, pz))) {
                    BlockState platformBlock = (px == 0 && pz == 0)
                            ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                            : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    placeBlock(level, platformBlock, px, 1, pz, chunkBB);
                }
            }
        }

        // Core block on top of center (y=2)
        if (chunkBB.isInside(getWorldPos(0, 2, 0))) {
            // Sits on the chiseled centre block, directly under the skylight opening.
            placeBlock(level, ModBlocks.MONUMENT_CORE.get().defaultBlockState(), 0, 2, 0, chunkBB);
        }

        // Lanterns in the interior corners (y=2)
        int[][] corners = {{-3, -3}, {-3, 3}, {3, -3}, {3, 3}};
        // Places lanterns at (±3, ±3), one cell in from the corner pillars at ±4.
        for (int[] c : corners) {
            if (chunkBB.isInside(getWorldPos(c[0], 2, c[1]))) {
                placeBlock(level, Blocks.LANTERN.defaultBlockState(), c[0], 2, c[1], chunkBB);
            }
        }
    }
}
