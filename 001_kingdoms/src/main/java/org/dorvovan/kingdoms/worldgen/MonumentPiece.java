/*
 * Generates one of three weighted monument buildings as a single structure piece: a constructor
 * fixes the origin, rotation, variant, design seed and cache flag, and each postProcess call fills
 * in only the part that lies inside the box it is given. Within that box it clears the template
 * volume to air, props up the footprint with stone bricks down to the foundation depth, places the
 * variant's SNBT template, then sets the core block and an optional loot chest. Templates are read
 * from the classpath once per variant and kept in a static map guarded by a lock. Local
 * coordinates are template cells, centred on the origin and rotated around it.
 */
package org.dorvovan.kingdoms.worldgen;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.dorvovan.kingdoms.init.ModBlocks;
import org.dorvovan.kingdoms.init.ModStructures;

public class MonumentPiece extends StructurePiece {
    /**
     * Each constant holds the template size in blocks (sizeX, height, sizeZ), how deep supports
     * may reach below the origin, a terrain tolerance, a selection weight, and template-local
     * positions for the core block and the supply chest.
     */
    public enum Variant {
        GAS_STATION("gas_station", "gas_station", 37, 28, 35, 6,
                5, 45, new BlockPos(18, 11, 17), new BlockPos(20, 11, 17)),
        SUPERMARKET("supermarket", "supermarket", 23, 8, 22, 5,
                4, 35, new BlockPos(11, 2, 11), new BlockPos(13, 2, 11)),
        RADAR_DOME("radar_dome", "radar_dome", 82, 89, 83, 8,
                6, 20, new BlockPos(41, 1, 41), new BlockPos(44, 1, 41));

        private final String id;
        private final String templateId;
        private final int sizeX;
        private final int height;
        private final int sizeZ;
        private final int foundationDepth;
        private final int maxTerrainVariance;
        private final int weight;
        private final BlockPos corePos;
        private final BlockPos cachePos;

        Variant(String id, String templateId, int sizeX, int height, int sizeZ, int foundationDepth,
                int maxTerrainVariance, int weight, BlockPos corePos, BlockPos cachePos) {
            this.id = id;
            this.templateId = templateId;
            this.sizeX = sizeX;
            this.height = height;
            this.sizeZ = sizeZ;
            this.foundationDepth = foundationDepth;
            this.maxTerrainVariance = maxTerrainVariance;
            this.weight = weight;
            this.corePos = corePos;
            this.cachePos = cachePos;
        }

        /**
         * Takes the larger side around the centre cell, so even sizes still fit. SUPERMARKET has
         * sizeZ 22 and centre 11, which gives max(11, 10) = 11, one spare block on the far side.
         */
        public int halfX() {
            return Math.max(centerX(), sizeX - centerX() - 1);
        }

        public int halfZ() {
            return Math.max(centerZ(), sizeZ - centerZ() - 1);
        }

        public int height() {
            return height;
        }

        public int foundationDepth() {
            return foundationDepth;
        }

        public int maxTerrainVariance() {
            return maxTerrainVariance;
        }

        public String displayName() {
            return switch (this) {
                case GAS_STATION -> "Gas Station Monument";
                case SUPERMARKET -> "Supermarket Monument";
                case RADAR_DOME -> "Radar Dome Monument";
            };
        }

        private int centerX() {
            return sizeX / 2;
        }

        private int centerZ() {
            return sizeZ / 2;
        }

        /**
         * Weighted pick over all constants. The weights total 100, so a roll of 50 passes
         * GAS_STATION (50 - 45 = 5) and stops at SUPERMARKET (5 - 35 = -30).
         */
        public static Variant choose(RandomSource random) {
            int totalWeight = 0;

            for (Variant variant : values()) {
                totalWeight += variant.weight;
            }

            int roll = random.nextInt(totalWeight);

            for (Variant variant : values()) {
                roll -= variant.weight;
                if (roll < 0) {
                    return variant;
                }
            }

            return GAS_STATION;
        }

        /**
         * Besides the three constant ids, "field_outpost" and "roadside_depot" also load as
         * GAS_STATION, and any unknown id falls back to it rather than failing.
         */
        private static Variant byId(String id) {
            return switch (id) {
                case "gas_station", "field_outpost", "roadside_depot" -> GAS_STATION;
                case "supermarket" -> SUPERMARKET;
                case "radar_dome" -> RADAR_DOME;
                default -> GAS_STATION;
            };
        }
    }

    /**
     * Shared by every piece; both reads and writes happen only inside the TEMPLATE_LOCK block in
     * template().
     */
    private static final Map<Variant, StructureTemplate> TEMPLATES = new EnumMap<>(Variant.class);
    private static final Object TEMPLATE_LOCK = new Object();

    private final BlockPos origin;
    private final Rotation rotation;
    private final Variant variant;
    /**
     * Seeds the template placement random and, mixed with a constant, the chest random, so a piece
     * rebuilds the same way in every chunk and after a reload.
     */
    private final long designSeed;
    private final boolean supplyCache;

    public MonumentPiece(BlockPos origin, Rotation rotation, Variant variant, long designSeed, boolean supplyCache) {
        super(ModStructures.MONUMENT_PIECE.get(), 0, makeBoundingBox(origin, rotation, variant));
        this.origin = origin;
        this.rotation = rotation;
        this.variant = variant;
        this.designSeed = designSeed;
        this.supplyCache = supplyCache;
    }

    public MonumentPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructures.MONUMENT_PIECE.get(), tag);
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        Rotation[] rotations = Rotation.values();
        // floorMod wraps a stored ordinal that is out of range instead of throwing; with four
        // rotations, 5 reads as CLOCKWISE_90.
        this.rotation = rotations[Math.floorMod(tag.getInt("Rotation"), rotations.length)];
        this.variant = Variant.byId(tag.contains("Variant") ? tag.getString("Variant") : "gas_station");
        // Tags without these keys get defaults: the origin packed as a long for the seed, and a
        // cache that is enabled.
        this.designSeed = tag.contains("DesignSeed") ? tag.getLong("DesignSeed") : origin.asLong();
        this.supplyCache = !tag.contains("SupplyCache") || tag.getBoolean("SupplyCache");
        // The box is rebuilt from the restored fields, replacing the one the super constructor
        // read from the tag.
        this.boundingBox = makeBoundingBox(origin, rotation, variant);
    }

    /**
     * A quarter turn swaps the X and Z half extents. Y runs from foundationDepth below the origin
     * to height above it: SUPERMARKET at origin (100, 64, 200) with no rotation spans x 89..111, y
     * 59..72, z 189..211.
     */
    private static BoundingBox makeBoundingBox(BlockPos origin, Rotation rotation, Variant variant) {
        boolean quarterTurn = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        int halfX = quarterTurn ? variant.halfZ() : variant.halfX();
        int halfZ = quarterTurn ? variant.halfX() : variant.halfZ();
        return new BoundingBox(origin.getX() - halfX, origin.getY() - variant.foundationDepth(), origin.getZ() - halfZ,
                origin.getX() + halfX, origin.getY() + variant.height(), origin.getZ() + halfZ);
    }

    /**
     * Rotates a local offset about the origin; CLOCKWISE_90 maps (x, z) to (-z, x), so the offset
     * (1, 0, 0) lands at origin + (0, 0, 1).
     */
    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        int rotatedX;
        int rotatedZ;

        switch (rotation) {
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

        return new BlockPos.MutableBlockPos(origin.getX() + rotatedX, origin.getY() + y, origin.getZ() + rotatedZ);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
        tag.putInt("Rotation", rotation.ordinal());
        tag.putString("Variant", variant.id);
        tag.putLong("DesignSeed", designSeed);
        tag.putBoolean("SupplyCache", supplyCache);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Runs before the template so that existing terrain inside the volume is gone even in
        // cells the template does not overwrite; the supports go below local y 0 and do not
        // overlap it.
        clearTemplateVolume(level, box);
        buildTerrainSupports(level, box);

        // The template corner is itself rotated about the piece origin, and with pivot ZERO a
        // template cell (x, y, z) ends up at the same spot as localToWorld(x, y, z). Passing the
        // chunk box clips the writes to this call's area.
        BlockPos templateOrigin = localToWorld(0, 0, 0);
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation)
                .setRotationPivot(BlockPos.ZERO)
                .setIgnoreEntities(true)
                .setBoundingBox(box);
        template(level).placeInWorld(level, templateOrigin, templateOrigin, settings,
                RandomSource.create(designSeed), 2);

        // Placed after the template so it replaces whatever block the template has in that cell.
        // For every variant corePos equals the centre column, so the core always sits directly
        // above the origin.
        placeLocalBlock(level, box, ModBlocks.MONUMENT_CORE.get().defaultBlockState(), variant.corePos);
        placeSupplyCache(level, box);
    }

    /**
     * Loads lazily and keeps only templates whose size matches the variant's dimensions, which the
     * core and cache positions depend on. A failed load is not cached, so the next call tries
     * again.
     */
    private StructureTemplate template(WorldGenLevel level) {
        synchronized (TEMPLATE_LOCK) {
            StructureTemplate existing = TEMPLATES.get(variant);
            if (existing != null) {
                return existing;
            }

            String resourcePath = "/data/kingdoms/structures/monument/" + variant.templateId + ".snbt";
            try (InputStream input = MonumentPiece.class.getResourceAsStream(resourcePath)) {
                if (input == null) {
                    throw new IllegalStateException("Missing bundled monument template " + resourcePath);
                }

                CompoundTag tag = NbtUtils.snbtToStructure(new String(input.readAllBytes(), StandardCharsets.UTF_8));
                HolderGetter<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
                StructureTemplate loaded = new StructureTemplate();
                loaded.load(blocks, tag);

                Vec3i size = loaded.getSize();
                if (size.getX() != variant.sizeX || size.getY() != variant.height || size.getZ() != variant.sizeZ) {
                    throw new IllegalStateException("Monument template " + variant.templateId + " has size "
                            + size + "; expected " + variant.sizeX + "x" + variant.height + "x" + variant.sizeZ);
                }

                TEMPLATES.put(variant, loaded);
                return loaded;
            } catch (IOException | CommandSyntaxException exception) {
                throw new IllegalStateException("Could not load monument template " + variant.templateId, exception);
            }
        }
    }

    private void clearTemplateVolume(WorldGenLevel level, BoundingBox box) {
        // Clamps the local Y range to both the template height and the box: with box.minY -64 and
        // origin Y 70, minY stays 0.
        int minY = Math.max(0, box.minY() - origin.getY());
        int maxY = Math.min(variant.height - 1, box.maxY() - origin.getY());
        if (minY > maxY) {
            return;
        }

        for (int x = 0; x < variant.sizeX; x++) {
            for (int z = 0; z < variant.sizeZ; z++) {
                BlockPos first = localToWorld(x, minY, z);
                // Since minY already lies within the box's Y range, this test in effect checks
                // only whether the column's X and Z fall inside the current box.
                if (!box.isInside(first)) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    level.setBlock(localToWorld(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * Walks down from just below each footprint cell in the box and fills air or fluid-holding
     * blocks with stone bricks. The first block that is neither air nor holding fluid ends the
     * column, so the supports only bridge gaps up to foundationDepth deep.
     */
    private void buildTerrainSupports(WorldGenLevel level, BoundingBox box) {
        for (int x = 0; x < variant.sizeX; x++) {
            for (int z = 0; z < variant.sizeZ; z++) {
                if (!box.isInside(localToWorld(x, 0, z))) {
                    continue;
                }

                for (int depth = 1; depth <= variant.foundationDepth; depth++) {
                    BlockPos support = localToWorld(x, -depth, z);
                    BlockState existing = level.getBlockState(support);
                    if (!existing.isAir() && existing.getFluidState().isEmpty()) {
                        break;
                    }
                    level.setBlock(support, Blocks.STONE_BRICKS.defaultBlockState(), 2);
                }
            }
        }
    }

    private void placeSupplyCache(WorldGenLevel level, BoundingBox box) {
        if (!supplyCache) {
            return;
        }

        BlockPos local = variant.cachePos;
        BlockPos cachePos = localToWorld(local.getX(), local.getY(), local.getZ());
        // createChest takes offsets from the centre, as getWorldPos does. GAS_STATION's cache (20,
        // 11, 17) with centre (18, 17) becomes (2, 11, 0). The XOR gives the chest its own random
        // stream, still fixed by the design seed.
        createChest(level, box, RandomSource.create(designSeed ^ 0x4d4f4e554d454e54L),
                local.getX() - variant.centerX(), local.getY(), local.getZ() - variant.centerZ(),
                MonumentCacheSavedData.SUPPLY_CACHE_LOOT);
        // Registers only from the call whose box holds the chest, so the position is not recorded
        // for chunks that did not place it.
        if (box.isInside(cachePos)) {
            MonumentCacheSavedData.register(level.getLevel(), cachePos);
        }
    }

    /**
     * Skips positions outside the box, since each postProcess call may only write to its own area.
     */
    private void placeLocalBlock(WorldGenLevel level, BoundingBox box, BlockState state, BlockPos local) {
        BlockPos worldPos = localToWorld(local.getX(), local.getY(), local.getZ());
        if (box.isInside(worldPos)) {
            level.setBlock(worldPos, state, 2);
        }
    }

    /**
     * Shifts template cells so the centre cell lands on the origin, then rotates. The copy is made
     * immutable because getWorldPos returns a mutable position.
     */
    private BlockPos localToWorld(int x, int y, int z) {
        return getWorldPos(x - variant.centerX(), y, z - variant.centerZ()).immutable();
    }
}
