/*
 * Routes grid energy between a nation's machines and its Command Center and Supply Depot block
 * entities, with the nation taken from the chunk-claim owner or given by the caller. Consumers
 * draw first from the nearest depot of their nation within the depot range, then fall back to the
 * nearest command center within the command center range. Generators deposit only into the nearest
 * command center, and depots draw their own backbone power from a command center. Each lookup
 * scans a square of already-loaded chunks around a position, then filters by owning nation and
 * exact distance. The service keeps no state of its own; energy stocks live in the block entities.
 */
package org.dorvovan.kingdoms.nation;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;

public final class SupplyNetworkService {
    /**
     * Static helpers only; never instantiated.
     */
    private SupplyNetworkService() {
    }

    /**
     * Returns the energy actually granted. The nation is whoever claims the consumer's chunk, so a
     * machine in unclaimed land gets 0, and a non-positive request returns 0 before any search.
     */
    public static int requestPower(ServerLevel level, BlockPos consumerPos, int requested) {
        if (requested <= 0) {
            return 0;
        }
        Optional<String> owner = getClaimOwner(level, consumerPos);
        if (owner.isEmpty()) {
            return 0;
        }

        SupplyDepotBlockEntity depot = findNearestDepot(level, consumerPos, owner.get());
        if (depot != null) {
            // A depot that grants 0 does not end the request, and the command center is tried
            // next; a partial grant from the depot is returned as is, with no top-up from the
            // center.
            int supplied = depot.withdrawGridEnergy(requested);
            if (supplied > 0) {
                return supplied;
            }
        }

        CommandCenterBlockEntity center = findNearestCenter(level, consumerPos, owner.get());
        return center == null ? 0 : center.withdrawGridEnergy(requested);
    }

    /**
     * Uses the same depot-then-center order as requestPower, but the nation comes from the caller
     * rather than the consumer's chunk claim. The consumer itself therefore need not stand in
     * claimed land, though depots still must sit in their own nation's claims.
     */
    public static int requestNationPower(ServerLevel level, BlockPos consumerPos, String nationId, int requested) {
        if (nationId == null || nationId.isEmpty() || requested <= 0) {
            return 0;
        }
        SupplyDepotBlockEntity depot = findNearestDepot(level, consumerPos, nationId);
        if (depot != null) {
            int supplied = depot.withdrawGridEnergy(requested);
            if (supplied > 0) {
                return supplied;
            }
        }
        CommandCenterBlockEntity center = findNearestCenter(level, consumerPos, nationId);
        return center == null ? 0 : center.withdrawGridEnergy(requested);
    }

    /**
     * Returns what the nearest center of the chunk owner accepts; depots never receive generated
     * power here, and offered is passed on as is for the center to handle.
     */
    public static int depositGeneratedPower(ServerLevel level, BlockPos sourcePos, int offered) {
        Optional<String> owner = getClaimOwner(level, sourcePos);
        if (owner.isEmpty()) {
            return 0;
        }
        CommandCenterBlockEntity nearest = findNearestCenter(level, sourcePos, owner.get());
        return nearest == null ? 0 : nearest.receiveGridEnergy(offered);
    }

    /**
     * Lets a depot refill from its nation's command center. The depot must stand in a chunk
     * claimed by nationId, and only the center search runs, so depots never feed each other
     * through this path.
     */
    public static int requestBackbonePower(ServerLevel level, BlockPos depotPos, String nationId, int requested) {
        if (!isClaimedBy(level, depotPos, nationId) || requested <= 0) {
            return 0;
        }
        CommandCenterBlockEntity center = findNearestCenter(level, depotPos, nationId);
        return center == null ? 0 : center.withdrawGridEnergy(requested);
    }

    /**
     * Mirrors the checks of requestBackbonePower without drawing energy: the depot's chunk must be
     * claimed by nationId and a center of that nation must lie within command center range.
     */
    public static boolean hasCommandCenterBackbone(ServerLevel level, BlockPos depotPos, String nationId) {
        return !nationId.isEmpty() && isClaimedBy(level, depotPos, nationId) && findNearestCenter(level, depotPos, nationId) != null;
    }

    /**
     * Counts depots of the center's nation that lie within command center range of the center and
     * whose own chunk is still claimed by that nation; a center with no nation counts 0.
     */
    public static int countConnectedDepots(ServerLevel level, CommandCenterBlockEntity center) {
        if (center.getOwningNation().isEmpty()) {
            return 0;
        }
        int range = Config.commandCenterGridRange;
        // The chunk radius rounds the block range up: a range of 40 gives (40 + 15) >> 4 = 3
        // chunks, so the square of chunks covers the whole circle, and distSqr then trims to the
        // exact range.
        int radiusChunks = (range + 15) >> 4;
        // >> 4 is floor division by 16, so negative coordinates map correctly, e.g. x = -1 gives
        // chunk -1.
        int originChunkX = center.getBlockPos().getX() >> 4;
        int originChunkZ = center.getBlockPos().getZ() >> 4;
        int connected = 0;
        for (int chunkX = originChunkX - radiusChunks; chunkX <= originChunkX + radiusChunks; chunkX++) {
            for (int chunkZ = originChunkZ - radiusChunks; chunkZ <= originChunkZ + radiusChunks; chunkZ++) {
                // getChunkNow returns null for chunks that are not loaded, so depots there are not
                // counted and no chunk is loaded by the scan.
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    // Range is squared as a double, which avoids int overflow for large configured
                    // ranges.
                    if (blockEntity instanceof SupplyDepotBlockEntity depot
                            && center.getOwningNation().equals(depot.getOwningNation())
                            && isClaimedBy(level, depot.getBlockPos(), depot.getOwningNation())
                            && center.getBlockPos().distSqr(depot.getBlockPos()) <= (double) range * range) {
                        connected++;
                    }
                }
            }
        }
        return connected;
    }

    private static Optional<String> getClaimOwner(ServerLevel level, BlockPos pos) {
        // The dimension id string plus chunk coordinates form the claim key passed to
        // NationManager.
        String dimension = level.dimension().location().toString();
        return NationManager.getNationOwnerOfChunk(dimension, pos.getX() >> 4, pos.getZ() >> 4);
    }

    private static boolean isClaimedBy(ServerLevel level, BlockPos pos, String nationId) {
        // An empty nationId never matches, so it is rejected before any claim lookup.
        return !nationId.isEmpty()
                && getClaimOwner(level, pos).filter(nationId::equals).isPresent();
    }

    /**
     * Returns the closest center owned by nationId within commandCenterGridRange, or null. Unlike
     * the depot search, it does not require the center's own chunk to be claimed, and the strict
     * less-than keeps the first center found on a tie.
     */
    private static CommandCenterBlockEntity findNearestCenter(ServerLevel level, BlockPos consumerPos, String nationId) {
        int range = Config.commandCenterGridRange;
        int radiusChunks = (range + 15) >> 4;
        CommandCenterBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int originChunkX = consumerPos.getX() >> 4;
        int originChunkZ = consumerPos.getZ() >> 4;
        for (int chunkX = originChunkX - radiusChunks; chunkX <= originChunkX + radiusChunks; chunkX++)
            for (int chunkZ = originChunkZ - radiusChunks; chunkZ <= originChunkZ + radiusChunks; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (!(blockEntity instanceof CommandCenterBlockEntity center) || !nationId.equals(center.getOwningNation())) {
                    continue;
                }
                double distance = center.getBlockPos().distSqr(consumerPos);
                if (distance <= (double) range * range && distance < nearestDistance) {
                    nearest = center;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    /**
     * Same scan as findNearestCenter, but it uses supplyDepotGridRange and also skips depots whose
     * chunk is no longer claimed by nationId.
     */
    private static SupplyDepotBlockEntity findNearestDepot(ServerLevel level, BlockPos consumerPos, String nationId) {
        int range = Config.supplyDepotGridRange;
        int radiusChunks = (range + 15) >> 4;
        SupplyDepotBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int originChunkX = consumerPos.getX() >> 4;
        int originChunkZ = consumerPos.getZ() >> 4;
        for (int chunkX = originChunkX - radiusChunks; chunkX <= originChunkX + radiusChunks; chunkX++)
            for (int chunkZ = originChunkZ - radiusChunks; chunkZ <= originChunkZ + radiusChunks; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (!(blockEntity instanceof SupplyDepotBlockEntity depot) || !nationId.equals(depot.getOwningNation())
                        || !isClaimedBy(level, depot.getBlockPos(), nationId)) {
                    continue;
                }
                double distance = depot.getBlockPos().distSqr(consumerPos);
                if (distance <= (double) range * range && distance < nearestDistance) {
                    nearest = depot;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }
}
