/*
 * Generates one of three fixed monument layouts as a single structure piece, storing its centre,
 * rotation, variant, design seed and supply-cache flag so a saved piece rebuilds identically.
 * Variant.choose picks the layout by weight, the constructor derives a bounding box from the
 * variant's half-extents and rotation, and postProcess, run for each chunk the box touches, clears
 * the interior and then runs that variant's builder. Builders work in local coordinates centred on
 * the origin with y 0 as the ground course, and placeBlock maps them through the getWorldPos
 * override and writes only inside the chunk's box. Block details come from a hash of the design
 * seed, so every chunk computes the same pattern.
 */
package org.dorvovan.kingdoms.worldgen;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

import org.dorvovan.kingdoms.api.MonumentAPI;
import org.dorvovan.kingdoms.init.ModBlocks;
import org.dorvovan.kingdoms.init.ModStructures;

/**
 * A hand-designed Kingdoms monument. Each variant owns a small architectural vocabulary and a
 * number of hand-placed positions; the design seed only drives small block details and the
 * supply cache loot, while the origin and rotation describe where the design sits in world space.
 */
public class MonumentPiece extends StructurePiece {
    /**
     * World position of local (0, 0, 0): the centre of the ground course, with the foundation
     * below it and the structure above.
     */
    private final BlockPos origin;
    /**
     * Turns local x/z into world x/z in getWorldPos and swaps the half-extents in makeBoundingBox.
     */
    private final Rotation rotation;
    private final Variant variant;
    /**
     * Drives detailAt and, salted per variant, the supply chest's loot roll.
     */
    private final long designSeed;
    /**
     * When false, placeSupplyCache returns before creating or registering a chest.
     */
    private final boolean supplyCache;

    /**
     * Each variant's width is 2 * half + 1 on each axis; height is the highest local y,
     * foundationDepth how far below y 0 the box reaches, and weight the default share in choose.
     */
    public enum Variant {
        FIELD_OUTPOST("field_outpost", 4, 4, 6, 4, 3, 55),
        ROADSIDE_DEPOT("roadside_depot", 11, 7, 9, 5, 4, 30),
        RADAR_DOME("radar_dome", 16, 16, 20, 6, 5, 15);

        private final String id;
        private final int halfX;
        private final int halfZ;
        private final int height;
        private final int foundationDepth;
        private final int maxTerrainVariance;
        private final int weight;

        Variant(String id, int halfX, int halfZ, int height, int foundationDepth,
                int maxTerrainVariance, int weight) {
            this.id = id;
            this.halfX = halfX;
            this.halfZ = halfZ;
            this.height = height;
            this.foundationDepth = foundationDepth;
            this.maxTerrainVariance = maxTerrainVariance;
            this.weight = weight;
        }

        public int halfX() { return this.halfX; }
        public int halfZ() { return this.halfZ; }
        public int height() { return this.height; }
        public int foundationDepth() { return this.foundationDepth; }
        public int maxTerrainVariance() { return this.maxTerrainVariance; }

        public String displayName() {
            return switch (this) {
                case FIELD_OUTPOST -> "Field Outpost";
                case ROADSIDE_DEPOT -> "Roadside Depot";
                case RADAR_DOME -> "Radar Dome";
            };
        }

        /**
         * Walks the variants in declaration order, subtracting each weight from a roll below the
         * total; the first that drives the roll negative wins. With default weights 55, 30, 15 and
         * a roll of 70: 70 - 55 = 15 stays non-negative, 15 - 30 = -15, so ROADSIDE_DEPOT is
         * chosen.
         */
        public static Variant choose(RandomSource random) {
            // Registered weights are read only when the API instance is the implementation class;
            // otherwise the map is empty and every variant keeps its built-in weight.
            Map<ResourceLocation, Integer> registered = MonumentAPI.getInstance() instanceof MonumentAPI.MonumentAPIImpl api
                    ? api.getWeights() : Map.of();
            int totalWeight = 0;
            for (Variant value : values()) {
                totalWeight += value.weight(registered);
            }

            // With a zero total, nextInt would throw, so the roll is 0; no zero-weight variant can
            // push it below 0 and the loop falls through to FIELD_OUTPOST.
            int selected = totalWeight > 0 ? random.nextInt(totalWeight) : 0;
            for (Variant value : values()) {
                selected -= value.weight(registered);
                if (selected < 0) {
                    return value;
                }
            }

            return FIELD_OUTPOST;
        }

        // a weight registered through MonumentAPI under kingdoms:<id> replaces the built-in one
        private int weight(Map<ResourceLocation, Integer> registered) {
            return registered.getOrDefault(ResourceLocation.fromNamespaceAndPath("kingdoms", this.id), this.weight);
        }

        /**
         * Used when loading saved pieces; an id that matches no variant loads as FIELD_OUTPOST.
         */
        private static Variant byId(String id) {
            for (Variant value : values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }

            return FIELD_OUTPOST;
        }
    }

    public MonumentPiece(BlockPos origin, Rotation rotation, Variant variant, long designSeed,
            boolean supplyCache) {
        // Generation depth is 0; the box is computed from the arguments before any field is
        // assigned, which is why makeBoundingBox is static.
        super(ModStructures.MONUMENT_PIECE.get(), 0, makeBoundingBox(origin, rotation, variant));
        this.origin = origin;
        this.rotation = rotation;
        this.variant = variant;
        this.designSeed = designSeed;
        this.supplyCache = supplyCache;
    }

    /**
     * Rebuilds a piece from its save tag, with defaults for absent keys: FIELD_OUTPOST, a seed of
     * the packed origin, and the supply cache on.
     */
    public MonumentPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructures.MONUMENT_PIECE.get(), tag);
        this.origin = new BlockPos(
                tag.getInt("OX"),
                tag.getInt("OY"),
                tag.getInt("OZ")
        );
        Rotation[] rotations = Rotation.values();
        // floorMod keeps any stored int inside the enum, so -1 wraps to index 3,
        // COUNTERCLOCKWISE_90.
        this.rotation = rotations[Math.floorMod(tag.getInt("Rotation"), rotations.length)];
        this.variant = tag.contains("Variant") ? Variant.byId(tag.getString("Variant"))
                : Variant.FIELD_OUTPOST;
        this.designSeed = tag.contains("DesignSeed") ? tag.getLong("DesignSeed")
                : this.origin.asLong();
        this.supplyCache = !tag.contains("SupplyCache") || tag.getBoolean("SupplyCache");
        // The box is recomputed from origin, rotation and variant, replacing the one the
        // superclass read from the tag.
        this.boundingBox = makeBoundingBox(this.origin, this.rotation, this.variant);
    }

    /**
     * A quarter turn swaps the half-extents. ROADSIDE_DEPOT (11 by 7) at CLOCKWISE_90 from origin
     * (0, 64, 0) spans x -7..7, y 59..73, z -11..11.
     */
    private static BoundingBox makeBoundingBox(BlockPos origin, Rotation rotation, Variant variant) {
        boolean quarterTurn = rotation == Rotation.CLOCKWISE_90
                || rotation == Rotation.COUNTERCLOCKWISE_90;
        int rotatedHalfX = quarterTurn ? variant.halfZ() : variant.halfX();
        int rotatedHalfZ = quarterTurn ? variant.halfX() : variant.halfZ();
        return new BoundingBox(
                origin.getX() - rotatedHalfX,
                origin.getY() - variant.foundationDepth(),
                origin.getZ() - rotatedHalfZ,
                origin.getX() + rotatedHalfX,
                origin.getY() + variant.height(),
                origin.getZ() + rotatedHalfZ
        );
    }

    @Override
    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        int rotatedX;
        int rotatedZ;
        switch (this.rotation) {
            case CLOCKWISE_90 -> {
                rotatedX = -z;
                rotatedZ = x;
            }
            case CLOCKWISE_180 -> {
                rotatedX = -x;
                rotatedZ = -z;
            }
            case COUNTERCLOCKWISE_90 -> {
                rotatedX = z;
                rotatedZ = -x;
            }
            default -> {
                rotatedX = x;
                rotatedZ = z;
            }
        }

        return new BlockPos.MutableBlockPos(
                this.origin.getX() + rotatedX,
                this.origin.getY() + y,
                this.origin.getZ() + rotatedZ
        );
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context,
            CompoundTag tag) {
        // Key names and types here must match the ones the loading constructor reads.
        tag.putInt("OX", this.origin.getX());
        tag.putInt("OY", this.origin.getY());
        tag.putInt("OZ", this.origin.getZ());
        tag.putInt("Rotation", this.rotation.ordinal());
        tag.putString("Variant", this.variant.id);
        tag.putLong("DesignSeed", this.designSeed);
        tag.putBoolean("SupplyCache", this.supplyCache);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
            ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos,
            BlockPos pivot) {
        // Clearing runs first so the builders place into air and terrain does not poke through the
        // interior.
        this.clearVolume(level, box);

        switch (this.variant) {
            case FIELD_OUTPOST -> buildFieldOutpost(level, box);
            case ROADSIDE_DEPOT -> buildRoadsideDepot(level, box);
            case RADAR_DOME -> buildRadarDome(level, box);
        }
    }

    /**
     * Sets local y 1 through height to air over the unrotated half-extents; y 0 and the foundation
     * are left to the builders.
     */
    private void clearVolume(WorldGenLevel level, BoundingBox box) {
        for (int x = -this.variant.halfX(); x <= this.variant.halfX(); x++) {
            for (int z = -this.variant.halfZ(); z <= this.variant.halfZ(); z++) {
                for (int y = 1; y <= this.variant.height(); y++) {
                    this.placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }
    }

    /**
     * Lays stone bricks at y 0 across the rectangle, then extends each column downward through air
     * or fluid, at most foundationDepth blocks, stopping at the first solid block without fluid.
     */
    private void buildFoundation(WorldGenLevel level, BoundingBox box, int minX, int maxX,
            int minZ, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                this.placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, 0, z, box);
                for (int depth = 1; depth <= this.variant.foundationDepth(); depth++) {
                    BlockPos.MutableBlockPos pos = this.getWorldPos(x, -depth, z);
                    // A position outside this chunk's box is skipped without ending the column, so
                    // lower positions are still tested.
                    if (!box.isInside(pos)) {
                        continue;
                    }

                    BlockState state = level.getBlockState(pos);
                    // A block holding fluid counts as fillable, so waterlogged blocks are
                    // replaced.
                    if (!state.isAir() && state.getFluidState().isEmpty()) {
                        break;
                    }

                    this.placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -depth, z,
                            box);
                }
            }
        }
    }

    /**
     * A 9 by 9 stone-brick shell on local x and z -4..4 with a two-high doorway on the -z side,
     * dark corner posts and a slab roof.
     */
    private void buildFieldOutpost(WorldGenLevel level, BoundingBox box) {
        buildFoundation(level, box, -4, 4, -4, 4);

        for (int y = 1; y <= 4; y++) {
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    boolean wall = Math.abs(x) == 4 || Math.abs(z) == 4;
                    boolean doorway = z == -4 && x == 0 && y <= 2;
                    if (wall && !doorway) {
                        BlockState stone = Math.abs(x) == 4 && Math.abs(z) == 4
                                ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                                : ruinedStone(x, y, z);
                        this.placeBlock(level, stone, x, y, z, box);
                    }
                }
            }
        }

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // The roof leaves the central 3 by 3 open, above the dais and core.
                if (Math.abs(x) > 1 || Math.abs(z) > 1) {
                    this.placeBlock(level, Blocks.STONE_BRICK_SLAB.defaultBlockState(), x, 5, z,
                            box);
                }
            }
        }

        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // About 12% of interior floor cells become cobblestone; this runs before
                // placeCoreDais, which overwrites any at the centre.
                if (detailAt(x, 1, z, 11, 12)) {
                    this.placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), x, 1, z, box);
                }
            }
        }

        placeCoreDais(level, box, 0, 0);
        for (int[] corner : new int[][] {{-3, -3}, {-3, 3}, {3, -3}, {3, 3}}) {
            this.placeBlock(level, Blocks.LANTERN.defaultBlockState(), corner[0], 2, corner[1], box);
        }
        // The chest sits in the interior at local (2, 1, 2), off the dais.
        placeSupplyCache(level, box, 2, 1, 2, 20903L);
    }

    /**
     * A building on local x -10..-2, z 0..6, and a canopy on the +x side at z -5..1 with support
     * posts, pumps, lamps and a signpost.
     */
    private void buildRoadsideDepot(WorldGenLevel level, BoundingBox box) {
        buildFoundation(level, box, -11, 11, -7, 7);

        for (int y = 1; y <= 4; y++) {
            for (int x = -10; x <= -2; x++) {
                for (int z = 0; z <= 6; z++) {
                    boolean wall = x == -10 || x == -2 || z == 0 || z == 6;
                    // Two-wide, three-high doorway on the z = 0 wall; the glass band sits at y 2
                    // on both x-end walls.
                    boolean doorway = z == 0 && x >= -7 && x <= -6 && y <= 3;
                    boolean glass = (x == -10 || x == -2) && z >= 2 && z <= 4 && y == 2;
                    if (wall && !doorway) {
                        BlockState state = glass ? Blocks.CYAN_STAINED_GLASS.defaultBlockState()
                                : depotWall(x, y, z);
                        this.placeBlock(level, state, x, y, z, box);
                    }
                }
            }
        }

        // Roof slab at y 5 overhangs the walls by one block on each side.
        fill(level, box, -11, -1, 5, -1, 7, Blocks.SMOOTH_STONE.defaultBlockState());
        // Interior floor at y 1, inside the four walls.
        fill(level, box, -10, -2, 1, 1, 5, Blocks.POLISHED_ANDESITE.defaultBlockState());
        // Canopy deck at y 6 covering x -1..10, z -5..1; the long fill's arguments run minX, maxX,
        // minY, minZ, maxZ, state, maxY.
        fill(level, box, -1, 10, 6, -5, 1, Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());

        // Each support is a one-block post from y 1 to y 5, carrying the deck at y 6.
        for (int[] support : new int[][] {{0, -4}, {0, 0}, {9, -4}, {9, 0}}) {
            fill(level, box, support[0], support[0], 1, support[1], support[1],
                    Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 5);
        }

        for (int x = 0; x <= 10; x++) {
            // Even x is yellow, odd x is black, so x 0..10 gives six yellow and five black stripe
            // blocks along the z -5 edge.
            BlockState stripe = x % 2 == 0 ? Blocks.YELLOW_CONCRETE.defaultBlockState()
                    : Blocks.BLACK_CONCRETE.defaultBlockState();
            this.placeBlock(level, stripe, x, 6, -5, box);
        }

        for (int pumpX : new int[] {3, 7}) {
            this.placeBlock(level, Blocks.IRON_BLOCK.defaultBlockState(), pumpX, 1, -2, box);
            this.placeBlock(level, Blocks.REDSTONE_LAMP.defaultBlockState(), pumpX, 2, -2, box);
            this.placeBlock(level, Blocks.IRON_BARS.defaultBlockState(), pumpX, 3, -2, box);
        }

        for (int lampX : new int[] {2, 5, 8}) {
            this.placeBlock(level, Blocks.REDSTONE_LAMP.defaultBlockState(), lampX, 5, -2, box);
        }

        // Signpost column at x 10, z 5 up to y 8, then a three-wide blue board at y 6..8 over it;
        // the sea lantern replaces the board's centre.
        fill(level, box, 10, 10, 1, 5, 5, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 8);
        fill(level, box, 9, 11, 6, 5, 5, Blocks.BLUE_CONCRETE.defaultBlockState(), 8);
        this.placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 10, 7, 5, box);
        placeCoreDais(level, box, -6, 3);
        placeSupplyCache(level, box, -3, 1, 4, 868103L);
    }

    /**
     * A circular walled yard of radius 15 around a glass and iron dome of radius 10, plus a
     * rectangular annex on the +x side that joins the dome.
     */
    private void buildRadarDome(WorldGenLevel level, BoundingBox box) {
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                // 225 is 15 squared, so the ground course is a disc of radius 15; its columns use
                // the same downward fill as buildFoundation.
                if (x * x + z * z <= 225) {
                    this.placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, 0, z, box);
                    for (int depth = 1; depth <= this.variant.foundationDepth(); depth++) {
                        BlockPos.MutableBlockPos pos = this.getWorldPos(x, -depth, z);
                        if (!box.isInside(pos)) {
                            continue;
                        }
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir() && state.getFluidState().isEmpty()) {
                            break;
                        }
                        this.placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -depth,
                                z, box);
                    }
                }
            }
        }

        for (int y = 1; y <= 3; y++) {
            for (int x = -15; x <= 15; x++) {
                for (int z = -15; z <= 15; z++) {
                    int distance = x * x + z * z;
                    // A ring from radius 13 (169) to 15 (225), three high, topped with iron bars;
                    // the entrance gap is five blocks wide on the -z side.
                    boolean wall = distance >= 169 && distance <= 225;
                    boolean entrance = z < -12 && Math.abs(x) <= 2;
                    if (wall && !entrance) {
                        BlockState state = y == 3 ? Blocks.IRON_BARS.defaultBlockState()
                                : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                        this.placeBlock(level, state, x, y, z, box);
                    }
                }
            }
        }

        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                int distance = x * x + z * z;
                if (distance <= 100) {
                    this.placeBlock(level, Blocks.SMOOTH_STONE.defaultBlockState(), x, 1, z, box);
                }

                // The dome's base wall is the ring with squared distance 81..108, just over radius
                // 9 to 10, with a three-wide, three-high opening toward -z.
                if (distance >= 81 && distance <= 108) {
                    for (int y = 2; y <= 4; y++) {
                        boolean entrance = z <= -9 && Math.abs(x) <= 1 && y <= 3;
                        if (!entrance) {
                            this.placeBlock(level, domeShell(x, y, z), x, y, z, box);
                        }
                    }
                }
            }
        }

        for (int y = 5; y <= 14; y++) {
            int relativeY = y - 4;
            // Dome radius per layer from a circle of radius 10. At y 10, relativeY 6 gives radius
            // 8 and inner 6.65, so cells with squared distance 45..65 are placed; at y 14, radius
            // 0 leaves squared distance 0 or 1, a five-block cap.
            double radius = Math.sqrt(Math.max(0, 100 - relativeY * relativeY));
            double inner = Math.max(0.0, radius - 1.35);
            for (int x = -10; x <= 10; x++) {
                for (int z = -10; z <= 10; z++) {
                    int distance = x * x + z * z;
                    if (distance <= radius * radius + 1.0 && distance >= inner * inner) {
                        this.placeBlock(level, domeShell(x, y, z), x, y, z, box);
                    }
                }
            }
        }

        // The annex overlaps the dome's ring at x 10, so its wall and foundation meet the shell
        // there.
        buildFoundation(level, box, 10, 15, -5, 5);
        for (int y = 1; y <= 4; y++) {
            for (int x = 10; x <= 15; x++) {
                for (int z = -5; z <= 5; z++) {
                    boolean wall = x == 10 || x == 15 || z == -5 || z == 5;
                    boolean doorway = x == 10 && Math.abs(z) <= 1 && y <= 3;
                    boolean window = x == 15 && Math.abs(z) <= 3 && y == 2;
                    if (wall && !doorway) {
                        BlockState state = window ? Blocks.CYAN_STAINED_GLASS.defaultBlockState()
                                : Blocks.GRAY_CONCRETE.defaultBlockState();
                        this.placeBlock(level, state, x, y, z, box);
                    }
                }
            }
        }
        fill(level, box, 10, 15, 5, -5, 5, Blocks.SMOOTH_STONE.defaultBlockState());
        // Cuts a 2 by 3 by 3 opening through the annex's x 10 wall and the dome shell behind it;
        // it must run after both, or they would fill the passage back in.
        fill(level, box, 10, 11, 1, -1, 1, Blocks.AIR.defaultBlockState(), 3);

        placeCoreDais(level, box, 0, 0);
        // An iron mast from y 14 to 18 rises from the dome's cap, and the lightning rod at y 19
        // reaches the top of the box.
        fill(level, box, 0, 0, 14, 0, 0, Blocks.IRON_BLOCK.defaultBlockState(), 18);
        this.placeBlock(level, Blocks.LIGHTNING_ROD.defaultBlockState(), 0, 19, 0, box);
        for (int[] beacon : new int[][] {{0, -13}, {0, 13}, {-13, 0}, {13, 0}}) {
            this.placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), beacon[0], 2, beacon[1],
                    box);
        }
        placeSupplyCache(level, box, 12, 1, 2, 853221L);
    }

    /**
     * Only the chunk whose box holds the chest position finds a chest there and registers it, so
     * registration follows where the chest is placed.
     */
    private void placeSupplyCache(WorldGenLevel level, BoundingBox box, int x, int y, int z,
            long seedSalt) {
        if (!this.supplyCache) {
            return;
        }

        BlockPos cachePos = this.getWorldPos(x, y, z).immutable();
        // Seeding with designSeed XOR the variant's salt makes the loot roll repeat for the same
        // design.
        createChest(level, box, RandomSource.create(this.designSeed ^ seedSalt), x, y, z,
                MonumentCacheSavedData.SUPPLY_CACHE_LOOT);
        if (box.isInside(cachePos)
                && level.getBlockEntity(cachePos) instanceof ChestBlockEntity chest) {
            chest.setChanged();
            MonumentCacheSavedData.register(level.getLevel(), cachePos);
        }
    }

    /**
     * Cracked is tried first at about 15%, mossy at about 20% of the rest, so roughly 17% of cells
     * end up mossy.
     */
    private BlockState ruinedStone(int x, int y, int z) {
        if (detailAt(x, y, z, 19, 15)) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (detailAt(x, y, z, 23, 20)) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * About 9% of wall cells are cracked; the rest are gray concrete on the bottom course and
     * light gray above it.
     */
    private BlockState depotWall(int x, int y, int z) {
        if (detailAt(x, y, z, 31, 9)) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return y == 1 ? Blocks.GRAY_CONCRETE.defaultBlockState()
                : Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
    }

    /**
     * A fixed lattice with no seed: cells where 3x + 5z + y is a multiple of 7 are iron, e.g. (1,
     * 4, 0); otherwise cells where x + z + y is a multiple of 4 are light gray, e.g. (1, 3, 0);
     * the rest are glass.
     */
    private BlockState domeShell(int x, int y, int z) {
        if (Math.floorMod(x * 3 + z * 5 + y, 7) == 0) {
            return Blocks.IRON_BLOCK.defaultBlockState();
        }
        if (Math.floorMod(x + z + y, 4) == 0) {
            return Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
        }
        return Blocks.CYAN_STAINED_GLASS.defaultBlockState();
    }

    /**
     * A 3 by 3 blackstone pad at y 1 with a chiseled centre, and the monument core on top of that
     * centre at y 2.
     */
    private void placeCoreDais(WorldGenLevel level, BoundingBox box, int centerX, int centerZ) {
        for (int x = centerX - 1; x <= centerX + 1; x++) {
            for (int z = centerZ - 1; z <= centerZ + 1; z++) {
                BlockState pillar = x == centerX && z == centerZ
                        ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                this.placeBlock(level, pillar, x, 1, z, box);
            }
        }
        this.placeBlock(level, ModBlocks.MONUMENT_CORE.get().defaultBlockState(), centerX, 2,
                centerZ, box);
    }

    /**
     * Single-layer fill at height y, passing y as both bottom and top.
     */
    private void fill(WorldGenLevel level, BoundingBox box, int minX, int maxX, int y, int minZ,
            int maxZ, BlockState state) {
        fill(level, box, minX, maxX, y, minZ, maxZ, state, y);
    }

    /**
     * Fills an inclusive box; a range whose minimum exceeds its maximum places nothing on that
     * axis.
     */
    private void fill(WorldGenLevel level, BoundingBox box, int minX, int maxX, int minY, int minZ,
            int maxZ, BlockState state, int maxY) {
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    this.placeBlock(level, state, x, y, z, box);
                }
            }
        }
    }

    // Deterministic per-block hash of the design seed, true for roughly `percent` percent of positions.
    private boolean detailAt(int x, int y, int z, int salt, int percent) {
        // The large odd constants spread x, y and z across the bits before mixing, and the salt
        // separates uses at the same position so their picks differ.
        long value = this.designSeed ^ (x * 341873128712L) ^ (y * 132897987541L)
                ^ (z * 42317861L) ^ salt;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        // floorMod keeps the result in 0..99 even for negative hashes, so a percent of 12 accepts
        // exactly 12 of the 100 residues.
        return Math.floorMod(value, 100) < percent;
    }
}
