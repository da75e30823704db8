// Stand-in for Minecraft's ChunkAccess: a 16x16 column of the flat world with the blocks changed in it, which cannot be downloaded here.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
    private final ChunkPos pos;
    private final LevelHeightAccessor height;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private int top = ChunkGenerator.SURFACE_Y;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.pos = pos;
        this.height = height;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos);
        return state != null ? state : ChunkGenerator.flatState(pos.getY());
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        changed.put(pos.immutable(), state);
        if (!state.isAir()) {
            top = Math.max(top, pos.getY());
        }
    }

    /** The blocks placed, broken or generated here, over the flat terrain: what a save writes. */
    public Map<BlockPos, BlockState> getChangedBlocks() {
        return changed;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** The y of the highest block in the column (every type counts any block that is not air). */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getMinBlockX() + (localX & 15), 0, pos.getMinBlockZ() + (localZ & 15));
        for (int y = top; y >= height.getMinBuildHeight(); y--) {
            if (!getBlockState(at.set(at.getX(), y, at.getZ())).isAir()) {
                return y;
            }
        }
        return height.getMinBuildHeight() - 1;
    }
}
