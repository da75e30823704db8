/*
 * Checks monument placement and variant choice in code rather than through commands. Each variant
 * is placed at each rotation by MonumentPiece.postProcess, and its core and loot-table cache must
 * appear where the turned local offsets say. The turned helper applies the same rotation to local
 * x and z that the test expects of the piece. Weights registered through MonumentAPI must decide
 * what Variant.choose returns.
 */
package org.dorvovan.kingdoms.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.api.MonumentAPI;
import org.dorvovan.kingdoms.init.ModBlocks;
import org.dorvovan.kingdoms.worldgen.MonumentPiece;
import org.dorvovan.kingdoms.worldgen.MonumentPiece.Variant;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import standin.Launcher;

class MonumentRulesTest {
    @TempDir
    Path run;

    /** Each variant's core (local y 2) and cache chest (local y 1), turned as each rotation turns local x and z. */
    @Test
    void everyVariantPlacesCoreAndCacheWhereItsRotationPutsThem() {
        // Rows follow Variant ordinal order and hold the core's local x and z, then the cache's
        // local x and z; y is fixed at 2 for cores and 1 for caches.
        int[][] coreAndCache = {{0, 0, 2, 2}, {-6, 3, -3, 4}, {0, 0, 12, 2}};
        try (Game game = Game.start(run, "--op", "Alice")) {
            ServerLevel level = Launcher.server().overworld();
            for (Variant variant : Variant.values()) {
                for (Rotation rotation : Rotation.values()) {
                    BlockPos origin = new BlockPos(200 * variant.ordinal(), 63, 200 * rotation.ordinal());
                    MonumentPiece piece = new MonumentPiece(origin, rotation, variant, 42L, true);
                    // Passing the piece's whole bounding box as the area to fill places the full
                    // structure in one call.
                    piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(),
                            piece.getBoundingBox(), new ChunkPos(origin), origin);
                    int[] local = coreAndCache[variant.ordinal()];
                    BlockPos core = turned(origin, rotation, local[0], 2, local[1]);
                    BlockPos cache = turned(origin, rotation, local[2], 1, local[3]);
                    String where = variant + " " + rotation;
                    assertTrue(level.getBlockState(core).is(ModBlocks.MONUMENT_CORE.get()), where);
                    assertTrue(level.getBlockState(cache).is(Blocks.CHEST), where);
                    // The cast holds because the block at the cache position was just checked to
                    // be a chest.
                    assertEquals("kingdoms:chests/monument_supply_cache",
                            ((ChestBlockEntity) level.getBlockEntity(cache)).getLootTable().location().toString(), where);
                }
            }
        }
    }

    /** A weight registered under kingdoms:<variant id> replaces the variant's own; an id with no variant is never built. */
    @Test
    void registeredWeightsReplaceTheVariantsOwn() {
        MonumentAPI api = MonumentAPI.getInstance();
        // A dome weight of 1000 and outpost and depot weights of 0 leave the dome as the only
        // variant that can be drawn; example:tower matches no variant, so its 5000 is never drawn.
        api.registerMonumentType(ResourceLocation.fromNamespaceAndPath("kingdoms", "radar_dome"), 1000);
        api.registerMonumentType(ResourceLocation.fromNamespaceAndPath("kingdoms", "field_outpost"), 0);
        api.registerMonumentType(ResourceLocation.fromNamespaceAndPath("kingdoms", "roadside_depot"), 0);
        api.registerMonumentType(ResourceLocation.fromNamespaceAndPath("example", "tower"), 5000);
        try {
            // A fixed seed makes the 20 draws repeatable.
            RandomSource random = RandomSource.create(7L);
            for (int i = 0; i < 20; i++) {
                assertEquals(Variant.RADAR_DOME, Variant.choose(random));
            }
        } finally {
            // Done in finally, so the registered weights are dropped with the instance even when a
            // draw fails.
            MonumentAPI.InstanceHolder.INSTANCE = null;
        }
    }

    /**
     * Turns local (x, z) about the origin, leaving y alone; for example the outpost cache (2, 1,
     * 2) at CLOCKWISE_180 becomes (-2, 1, -2), and the default branch covers NONE.
     */
    private static BlockPos turned(BlockPos origin, Rotation rotation, int x, int y, int z) {
        return switch (rotation) {
            case CLOCKWISE_90 -> origin.offset(-z, y, x);
            case CLOCKWISE_180 -> origin.offset(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> origin.offset(z, y, -x);
            default -> origin.offset(x, y, z);
        };
    }
}
