// Stand-in for Minecraft's ChunkGenerator, here the flat overworld's: bedrock at -64, stone to 62, grass at 63, which cannot be downloaded here.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    public static final int SURFACE_Y = 63;

    public static BlockState flatState(int y) {
        return y == -64 ? Blocks.BEDROCK.defaultBlockState() : y > -64 && y < SURFACE_Y ? Blocks.STONE.defaultBlockState()
                : y == SURFACE_Y ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** The y of the generated surface block (the world is flat, so the same everywhere). */
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return SURFACE_Y;
    }
}
