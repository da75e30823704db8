/*
 * Tracks monument supply-cache chests and refills them with loot some time after players empty
 * them. Chests enter the store through register or through periodic discovery of chests near
 * monument cores around online players. The server-wide tick checks every stored chest once per
 * second, drops entries whose block is no longer a chest, and runs a per-chest timer that only
 * counts while the chest is empty. All entries live in one saved-data instance held by the
 * overworld, keyed by dimension and packed position, and are written to and read from NBT by save
 * and load.
 */
package org.dorvovan.kingdoms.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.loot.LootTable;

import org.dorvovan.kingdoms.init.ModBlocks;

public final class MonumentCacheSavedData extends SavedData {
    public static final ResourceKey<LootTable> SUPPLY_CACHE_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("kingdoms", "chests/monument_supply_cache")
    );

    private static final String DATA_NAME = "kingdoms_monument_caches";
    /**
     * The restock delay is drawn from this range in game ticks, both ends included.
     */
    private static final long MIN_RESTOCK_TICKS = 18_000L;
    private static final long MAX_RESTOCK_TICKS = 24_000L;
    /**
     * Counts calls to tick across the whole server and is not saved, so the once-per-second and
     * once-per-ten-seconds phases restart after each server start.
     */
    private static int serverTickCounter;

    /**
     * Keys come from cacheKey, so the same position in two dimensions gives two separate entries.
     */
    private final Map<String, CacheEntry> caches = new HashMap<>();

    public static void register(ServerLevel level, BlockPos pos) {
        String dimension = level.dimension().location().toString();
        BlockPos immutablePos = pos.immutable();
        // The insertion is handed to the server executor, and the dimension and position are
        // captured first as plain values. A chest that is already known keeps its entry and its
        // timer.
        level.getServer().execute(() -> {
            MonumentCacheSavedData data = get(level);
            String key = cacheKey(dimension, immutablePos.asLong());
            if (!data.caches.containsKey(key)) {
                // A nextRestock of -1 means no timer is running for this chest.
                data.caches.put(key, new CacheEntry(dimension, immutablePos.asLong(), -1L));
                data.setDirty();
            }
        });
    }

    public static void tick(MinecraftServer server) {
        serverTickCounter++;
        // The body runs on every 20th call, and discovery runs on every 200th call, which is
        // always also a multiple of 20.
        if (serverTickCounter % 20 != 0) {
            return;
        }
        // The store is fetched from the overworld even when the cached chests lie in other
        // dimensions.
        MonumentCacheSavedData data = get(server.overworld());
        List<String> remove = new ArrayList<>();
        boolean changed = false;
        if (serverTickCounter % 200 == 0) {
            changed |= discoverLegacyCaches(server, data);
        }

        for (Map.Entry<String, CacheEntry> entry : data.caches.entrySet()) {
            CacheEntry cache = entry.getValue();
            ResourceLocation dimensionId = ResourceLocation.tryParse(cache.dimension);
            // An entry whose dimension string cannot be parsed is removed, while an entry for a
            // dimension that is not loaded is only skipped and kept.
            if (dimensionId == null) {
                remove.add(entry.getKey());
                continue;
            }
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
            if (level == null) {
                continue;
            }

            BlockPos pos = BlockPos.of(cache.position);
            // Chests in unloaded chunks are skipped so that the check does not load chunks.
            if (!level.hasChunkAt(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            // If the block was broken or replaced, the entry is dropped for good.
            if (!state.is(Blocks.CHEST) || !(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest)) {
                remove.add(entry.getKey());
                continue;
            }

            // A chest that still has items or an unrolled loot table gets its timer cleared, so
            // the delay only counts from the moment the chest is seen empty.
            if (chest.getLootTable() != null || !chest.isEmpty()) {
                if (cache.nextRestock >= 0) {
                    cache.nextRestock = -1L;
                    changed = true;
                }
                continue;
            }

            long now = level.getGameTime();
            // The first empty sighting only starts the timer. For example, a chest seen empty at
            // game time 1000 restocks at some time between 19000 and 25000.
            if (cache.nextRestock < 0) {
                cache.nextRestock = now + randomRestockDelay(level);
                changed = true;
                continue;
            }

            if (now >= cache.nextRestock) {
                // Only the loot table and seed are set here, and the next pass sees a non-null
                // loot table and keeps the timer at -1 until the chest is emptied again.
                chest.setLootTable(SUPPLY_CACHE_LOOT);
                chest.setLootTableSeed(level.getRandom().nextLong());
                chest.setChanged();
                cache.nextRestock = -1L;
                changed = true;
            }
        }

        // Removals are gathered during the loop and applied afterwards, because removing from the
        // map while iterating it would break the iteration.
        if (!remove.isEmpty()) {
            remove.forEach(data.caches::remove);
            changed = true;
        }
        if (changed) {
            data.setDirty();
        }
    }

    /**
     * Scans the 5 by 5 chunk square around each player, and visitedChunks keeps overlapping
     * squares from being scanned twice. Every chest is then paired with the first core in the same
     * level that sits at a cache offset, and only loaded chunks are read.
     */
    private static boolean discoverLegacyCaches(MinecraftServer server, MonumentCacheSavedData data) {
        Set<String> visitedChunks = new HashSet<>();
        List<LocatedPos> coreBlocks = new ArrayList<>();
        List<LocatedPos> chestBlocks = new ArrayList<>();

        server.getPlayerList().getPlayers().forEach(player -> {
            ServerLevel level = player.serverLevel();
            int playerChunkX = player.chunkPosition().x;
            int playerChunkZ = player.chunkPosition().z;
            for (int chunkX = playerChunkX - 2; chunkX <= playerChunkX + 2; chunkX++) {
                for (int chunkZ = playerChunkZ - 2; chunkZ <= playerChunkZ + 2; chunkZ++) {
                    String chunkKey = level.dimension().location() + "|" + chunkX + "|" + chunkZ;
                    if (!visitedChunks.add(chunkKey) || !level.hasChunk(chunkX, chunkZ)) {
                        continue;
                    }
                    var chunk = level.getChunk(chunkX, chunkZ);
                    for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                        if (blockEntity.getBlockState().is(ModBlocks.MONUMENT_CORE.get())) {
                            coreBlocks.add(new LocatedPos(level, blockEntity.getBlockPos().immutable()));
                        } else if (blockEntity instanceof ChestBlockEntity) {
                            chestBlocks.add(new LocatedPos(level, blockEntity.getBlockPos().immutable()));
                        }
                    }
                }
            }
        });

        boolean changed = false;
        for (LocatedPos chest : chestBlocks) {
            for (LocatedPos core : coreBlocks) {
                // Levels are compared by reference, and ServerLevel objects from the player list
                // identify the dimension this way.
                if (chest.level != core.level || !isMonumentCacheOffset(core.pos, chest.pos)) {
                    continue;
                }
                String dimension = chest.level.dimension().location().toString();
                String key = cacheKey(dimension, chest.pos.asLong());
                if (!data.caches.containsKey(key)) {
                    data.caches.put(key, new CacheEntry(dimension, chest.pos.asLong(), -1L));
                    changed = true;
                }
                break;
            }
        }
        return changed;
    }

    // Cache chests sit one block below the core at fixed offsets, in any of the four horizontal rotations.
    private static boolean isMonumentCacheOffset(BlockPos core, BlockPos chest) {
        int dx = chest.getX() - core.getX();
        int dy = chest.getY() - core.getY();
        int dz = chest.getZ() - core.getZ();
        if (dy != -1) {
            return false;
        }
        // For example, a chest at dx 2, dz 2, dy -1 matches the first offset, and a chest at dx
        // -2, dz 12 matches the third offset turned by a quarter.
        return matchesRotatedOffset(dx, dz, 2, 2) || matchesRotatedOffset(dx, dz, 3, 1) || matchesRotatedOffset(dx, dz, 12, 2);
    }

    /**
     * The four checks are the offset and its rotations by 90, 180 and 270 degrees, so the offset
     * (3,1) also matches (-1,3), (-3,-1) and (1,-3).
     */
    private static boolean matchesRotatedOffset(int dx, int dz, int localX, int localZ) {
        return (dx == localX && dz == localZ)
                || (dx == -localZ && dz == localX)
                || (dx == -localX && dz == -localZ)
                || (dx == localZ && dz == -localX);
    }

    private static long randomRestockDelay(ServerLevel level) {
        // Range is 6001, so nextInt yields 0 to 6000 and the delay falls between 18000 and 24000.
        int range = (int) (MAX_RESTOCK_TICKS - MIN_RESTOCK_TICKS + 1L);
        return MIN_RESTOCK_TICKS + level.getRandom().nextInt(range);
    }

    private static MonumentCacheSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(MonumentCacheSavedData::new, MonumentCacheSavedData::load, null),
                DATA_NAME
        );
    }

    /**
     * The separator keeps the dimension id apart from the signed packed position, giving keys such
     * as "minecraft:overworld|" followed by that number.
     */
    private static String cacheKey(String dimension, long position) {
        return dimension + "|" + position;
    }

    private static MonumentCacheSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        MonumentCacheSavedData data = new MonumentCacheSavedData();
        ListTag caches = tag.getList("Caches", Tag.TAG_COMPOUND);
        for (int i = 0; i < caches.size(); i++) {
            CompoundTag cacheTag = caches.getCompound(i);
            String dimension = cacheTag.getString("Dimension");
            long position = cacheTag.getLong("Position");
            // Entries with a blank dimension are skipped. A missing NextRestock reads as 0, which
            // tick treats as already due once the chest is empty.
            if (!dimension.isBlank()) {
                data.caches.put(cacheKey(dimension, position), new CacheEntry(dimension, position, cacheTag.getLong("NextRestock")));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag caches = new ListTag();
        for (CacheEntry entry : this.caches.values()) {
            CompoundTag cacheTag = new CompoundTag();
            cacheTag.putString("Dimension", entry.dimension);
            cacheTag.putLong("Position", entry.position);
            cacheTag.putLong("NextRestock", entry.nextRestock);
            caches.add(cacheTag);
        }
        tag.put("Caches", caches);
        return tag;
    }

    private record LocatedPos(ServerLevel level, BlockPos pos) {
    }

    private static final class CacheEntry {
        private final String dimension;
        private final long position;
        /**
         * Either -1, meaning no timer, or the game time at or after which the chest gets its loot
         * table back.
         */
        private long nextRestock;

        private CacheEntry(String dimension, long position, long nextRestock) {
            this.dimension = dimension;
            this.position = position;
            this.nextRestock = nextRestock;
        }
    }
}
