// Stand-in for Minecraft's Level: one flat world of chunks, block entities and entities, which cannot be downloaded here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Holds one dimension's chunks, block entities and entities in plain memory, creating empty chunks
 * on first access; unlike Minecraft, loading follows only player distance or a held block entity,
 * and several calls are cut down as noted below.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** Chunks this close to a player are loaded. */
    private static final int LOAD_RADIUS = 4;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /**
     * Always null here, while Minecraft's server levels return their server.
     */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RecipeManager getRecipeManager() {
        return getServer().getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    // ---- chunks ----

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk(this, pos));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Loaded: within LOAD_RADIUS chunks of a player, or holding a block entity. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        // A block entity keeps its chunk loaded here with no player near, which Minecraft does not
        // do; e.g. a player in chunk (0,0) loads chunk (4,-4) but not (5,0).
        LevelChunk chunk = chunks.get(new ChunkPos(chunkX, chunkZ));
        if (chunk != null && !chunk.getBlockEntities().isEmpty()) {
            return true;
        }
        for (Player player : players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.abs(at.x - chunkX) <= LOAD_RADIUS && Math.abs(at.z - chunkZ) <= LOAD_RADIUS) {
                return true;
            }
        }
        return false;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    /** Every chunk reached so far, loaded or not. */
    protected Collection<LevelChunk> getChunks() {
        return chunks.values();
    }

    private List<LevelChunk> loadedChunks() {
        List<LevelChunk> loaded = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            if (hasChunk(chunk.getPos().x, chunk.getPos().z)) {
                loaded.add(chunk);
            }
        }
        return loaded;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntities().get(pos);
    }

    /** Replaces the block as the game does: the old block's onRemove, its block entity gone when the block changes, the new one's block entity and onPlace. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        // The flags are ignored: no neighbour or client updates happen, unlike Minecraft, where
        // the flags choose these.
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) {
            return false;
        }
        chunk.setBlockState(pos, state);
        old.onRemove(this, pos, state, false);
        if (!state.is(old.getBlock())) {
            removeBlockEntity(pos);
        }
        state.onPlace(this, pos, old, false);
        if (getBlockEntity(pos) == null && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, ignoring isMoving; Minecraft puts the position's fluid back instead, so
        // removing a waterlogged block there leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks the block; with drop, its item falls where it stood. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        boolean changed = removeBlock(pos, false);
        // The drop is one of the block's own item, not its loot table: stone yields stone here but
        // cobblestone in Minecraft.
        ItemStack stack = new ItemStack(state.getBlock());
        if (drop && !stack.isEmpty()) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack));
        }
        return changed;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        removeBlockEntity(pos);
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        getChunkAt(pos).getBlockEntities().put(pos, blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = getChunkAt(pos).getBlockEntities().remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Block entities and the client see the server's blocks directly, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Empty: no sound is played, unlike Minecraft.
     */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** The capability its provider gives for the block entity (or block) at pos. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Walks the ray block by block; the first block it enters (fluids skipped, as callers ask for Fluid.NONE) is hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        // Sampled every 0.05 blocks with each non-air block taken as a full cube, unlike
        // Minecraft's exact block traversal and shape tests, so a ray grazing a block edge can
        // pass through it.
        for (double t = 0.0D; t <= length; t += 0.05D) {
            Vec3 at = length == 0 ? from : from.add(delta.scale(t / length));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            BlockState state = getBlockState(pos);
            if (!state.isAir() && state.getFluidState().isEmpty()) {
                Direction face = Direction.UP;
                for (Direction d : Direction.values()) {
                    if (pos.relative(d).equals(last)) {
                        face = d;
                    }
                }
                return new BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    protected void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !entity.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, e -> e != except && filter.test(e));
    }

    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The nearest living player within distance of the entity (any distance when negative). */
    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            double d = player.distanceToSqr(entity);
            if (player.isAlive() && d <= best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Collects the blocks and entities in reach, lets ExplosionEvent.Detonate trim them, then breaks and hurts what is left. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        // The fire argument is ignored, so no fire is set as Minecraft would set it; every
        // interaction but NONE breaks blocks.
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.explode(interaction != ExplosionInteraction.NONE);
        return explosion;
    }

    // ---- ticking ----

    /** One game tick: the entities in loaded chunks, then the tickers of the block entities in loaded chunks. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && hasChunkAt(entity.blockPosition())) {
                entity.tick();
            }
            if (entity.isRemoved()) {
                removeEntity(entity);
            }
        }
        for (LevelChunk chunk : loadedChunks()) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                tickBlockEntity(blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    public enum ExplosionInteraction {
        NONE, BLOCK;
    }
}
