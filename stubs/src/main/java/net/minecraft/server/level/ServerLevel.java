// Stand-in for Minecraft's ServerLevel (its chunks saved as one SNBT file chunks.dat), which cannot be downloaded here.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final DimensionDataStorage dataStorage;
    private final Path chunksFile;

    /** The level kept in folder: saved data in data/, the blocks, block entities and entities in chunks.dat. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.chunksFile = folder.resolve("chunks.dat");
    }

    /** Writes the saved data that changed, and chunks.dat: {Blocks: [{x, y, z, Name}], BlockEntities: [the full tags], Entities: [the tags with their type id]} (players are not stored). */
    public void save() {
        ListTag blocks = new ListTag();
        ListTag blockEntities = new ListTag();
        for (LevelChunk chunk : List.copyOf(getChunks())) {
            chunk.getChangedBlocks().forEach((pos, state) -> {
                CompoundTag block = new CompoundTag();
                block.putInt("x", pos.getX());
                block.putInt("y", pos.getY());
                block.putInt("z", pos.getZ());
                block.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                blocks.add(block);
            });
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                blockEntities.add(blockEntity.saveWithFullMetadata(registryAccess()));
            }
        }
        ListTag entities = new ListTag();
        for (Entity entity : getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) {
                entities.add(tag);
            }
        }
        CompoundTag root = new CompoundTag();
        root.put("Blocks", blocks);
        root.put("BlockEntities", blockEntities);
        root.put("Entities", entities);
        try {
            Files.createDirectories(chunksFile.getParent());
            Files.writeString(chunksFile, root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.save();
    }

    /** Reads chunks.dat back when it exists, as the game loads chunks: the blocks as they were (nothing placed), each block entity loaded from its tag, each entity created from its type and loaded. */
    public void load() {
        if (!Files.exists(chunksFile)) {
            return;
        }
        CompoundTag root;
        try {
            root = TagParser.parseTag(Files.readString(chunksFile, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Tag tag : root.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) tag;
            BlockPos pos = new BlockPos(block.getInt("x"), block.getInt("y"), block.getInt("z"));
            // Only the block's name is saved, so each block comes back in its default state in
            // this stub, where the game's chunk storage keeps the full state with its properties.
            getChunkAt(pos).setBlockState(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("Name"))).defaultBlockState());
        }
        for (Tag tag : root.getList("BlockEntities", Tag.TAG_COMPOUND)) {
            CompoundTag data = (CompoundTag) tag;
            BlockPos pos = new BlockPos(data.getInt("x"), data.getInt("y"), data.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), data, registryAccess());
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
        for (Tag tag : root.getList("Entities", Tag.TAG_COMPOUND)) {
            EntityType.create((CompoundTag) tag, this).ifPresent(this::addFreshEntity);
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * The spawn is fixed at (0, 64, 0) in this stub, where the game reads it from the level's
     * saved data and it can be moved.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player player : super.players()) {
            players.add((ServerPlayer) player);
        }
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public void removePlayerImmediately(ServerPlayer player) {
        removeEntity(player);
    }

    /** Particles are not drawn here; the count of players near enough to be sent them, as the game returns. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist,
            double zDist, double speed) {
        Vec3 at = new Vec3(x, y, z);
        // The particle type, count, spread and speed are ignored and nothing is sent, unlike the
        // game, which sends a particle packet to each player in range.
        return (int) players().stream().filter(p -> p.position().distanceToSqr(at) < 32.0D * 32.0D).count();
    }
}
