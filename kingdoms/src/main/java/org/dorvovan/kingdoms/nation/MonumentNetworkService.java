/*
 * Returns the radar range bonus for a position. It scans loaded chunks around the position for an
 * active monument core controlled by the given nation within the configured effect range. The
 * first match returns the configured bonus; with no match the result is 0.
 */
package org.dorvovan.kingdoms.nation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.MonumentCoreBlockEntity;

public final class MonumentNetworkService {
    private MonumentNetworkService() {}

    public static int getRadarRangeBonus(ServerLevel level, BlockPos pos, String nationId) {
        // An empty nation id gets no bonus and skips the scan.
        if (nationId.isEmpty()) return 0;
        int range = Config.monumentEffectRange;
        // The chunk radius is rounded up: a range of 40 gives (40 + 15) >> 4 = 3 chunks each way,
        // a 7 by 7 square.
        int radiusChunks = (range + 15) >> 4;
        int originChunkX = pos.getX() >> 4;
        int originChunkZ = pos.getZ() >> 4;
        for (int chunkX = originChunkX - radiusChunks; chunkX <= originChunkX + radiusChunks; chunkX++) {
            for (int chunkZ = originChunkZ - radiusChunks; chunkZ <= originChunkZ + radiusChunks; chunkZ++) {
                // getChunkNow returns only chunks already loaded, so monuments in unloaded chunks
                // don't count and the scan loads nothing.
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof MonumentCoreBlockEntity core
                            && core.isActive()
                            && nationId.equals(core.getControllingNation())
                            && pos.distSqr(core.getBlockPos()) <= (double) range * range) {
                        // Bonuses don't stack: the first matching core ends the scan.
                        return Config.monumentRadarBonus;
                    }
                }
            }
        }
        return 0;
    }
}
