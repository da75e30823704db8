/*
 * Holds a single item slot and treats a schematic item in it as the active building schematic.
 * Once per second on the server it checks the placed blocks around its position against that
 * schematic and caches the counts and percentages. Those results are copied into a five-slot
 * `ContainerData` for menus, and written to NBT and to the client update tag. Every path that
 * changes the slot re-derives the schematic id and then calls `setChanged`, which also sends a
 * block update to clients.
 */
package org.dorvovan.kingdoms.block.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.StructureValidator;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.item.SchematicItem;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;

public class SchematicProjectorBlockEntity extends BaseFactoryBlockEntity implements Container {

    /**
     * Null whenever slot 0 holds no `SchematicItem`, and validation is then skipped. A value set
     * through `setActiveSchematicId` is replaced the next time the slot changes.
     */
    private ResourceLocation activeSchematicId;

    // Cached validation results (updated periodically)
    private int placedValidBlocks = 0;
    private int incorrectBlocks = 0;
    private int totalRequiredBlocks = 0;
    private float completionPercentage = 0.0f;
    private float structuralIntegrity = 0.0f;

    /**
     * A single slot, and `getContainerSize` reads its size from this list, so the rest of the
     * container logic assumes only index 0 matters.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);

    /**
     * Index layout: 0 completion percent, 1 placed valid blocks, 2 incorrect blocks, 3 total
     * required, 4 integrity percent. The constructor fills it so a menu opened before the first
     * validation sees zeros.
     */
    private final ContainerData dataAccessor = new SimpleContainerData(5);

    public SchematicProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCHEMATIC_PROJECTOR.get(), pos, state);
        updateDataAccessor();
    }

    // --- Container Implementation ---

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.get(0).isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // `ContainerHelper.removeItem` returns an empty stack when nothing was taken, so the
        // schematic id is re-read and the entity marked dirty only on a real removal.
        ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
        if (!stack.isEmpty()) {
            refreshActiveSchematicFromSlot();
            setChanged();
        }
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = ContainerHelper.takeItem(items, slot);
        // Slot 0 is the only slot, so any successful call here can change which schematic is
        // active.
        if (slot == 0) {
            refreshActiveSchematicFromSlot();
        }
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored before it is clamped, but the list holds the same object, so the
        // clamp also applies to the stored stack.
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        refreshActiveSchematicFromSlot();
        setChanged();
    }

    private void refreshActiveSchematicFromSlot() {
        ItemStack stack = items.get(0);
        // Any item other than a `SchematicItem`, including an empty stack, clears the active
        // schematic.
        if (stack.getItem() instanceof SchematicItem schematicItem) {
            activeSchematicId = schematicItem.getSchematicId();
        } else {
            activeSchematicId = null;
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Besides marking the chunk dirty, every change is pushed to clients with a block update
        // whenever a level is attached.
        if (level != null) {
            // Push the changed state to clients
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // The schematic id is refreshed after clearing so that it drops to null along with the
        // emptied slot.
        items.set(0, ItemStack.EMPTY);
        refreshActiveSchematicFromSlot();
        setChanged();
    }

    // --- Schematic Management ---

    public ResourceLocation getActiveSchematicId() {
        return activeSchematicId;
    }

    public void setActiveSchematicId(ResourceLocation schematicId) {
        this.activeSchematicId = schematicId;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Empty both when no id is set and when the registry has no schematic under that id.
     */
    public Optional<BuildingSchematic> getActiveSchematic() {
        if (activeSchematicId == null) {
            return Optional.empty();
        }
        return SchematicRegistry.get(activeSchematicId);
    }

    // --- Validation Data ---

    public int getPlacedValidBlocks() { return placedValidBlocks; }
    public int getIncorrectBlocks() { return incorrectBlocks; }
    public int getTotalRequiredBlocks() { return totalRequiredBlocks; }
    public float getCompletionPercentage() { return completionPercentage; }
    @Override
    public float getStructuralIntegrity() { return structuralIntegrity; }

    @Override
    protected void onProductionComplete() {
        setChanged();
    }

    // --- Ticking ---

    public static void serverTick(Level level, BlockPos pos, BlockState state, SchematicProjectorBlockEntity be) {
        // Runs the inherited factory tick before validation, so production state is advanced
        // first.
        BaseFactoryBlockEntity.tick(level, pos, state, be);

        // Validate structure every 20 ticks (1 second)
        if (level.getGameTime() % 20 == 0) {
            be.revalidateStructure();
        }
    }

    /**
     * When there is no level or active schematic, or the id is not registered, this returns early
     * and the cached results from the last successful run stay as they are.
     */
    public void revalidateStructure() {
        if (level == null || activeSchematicId == null) {
            return;
        }

        Optional<BuildingSchematic> schematicOpt = getActiveSchematic();
        if (schematicOpt.isEmpty()) {
            return;
        }

        BuildingSchematic schematic = schematicOpt.get();
        StructureValidator.ValidationResult result = StructureValidator.validate(level, worldPosition, schematic);

        this.placedValidBlocks = result.validCount();
        this.incorrectBlocks = result.incorrectCount();
        this.totalRequiredBlocks = result.totalRequired();
        this.completionPercentage = result.completionPercentage();
        this.structuralIntegrity = result.integrityPercentage();

        // The menu data is refreshed before the dirty mark and update, so the menu slots and the
        // synced NBT carry the same numbers.
        updateDataAccessor();
        setChanged();

        // Send update to client
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    // --- Data Accessor ---

    public ContainerData getDataAccessor() {
        return dataAccessor;
    }

    private void updateDataAccessor() {
        // The float percentages are truncated to whole numbers for the int slots; for example,
        // 87.9 becomes 87.
        dataAccessor.set(0, (int) completionPercentage);
        dataAccessor.set(1, placedValidBlocks);
        dataAccessor.set(2, incorrectBlocks);
        dataAccessor.set(3, totalRequiredBlocks);
        dataAccessor.set(4, (int) structuralIntegrity);
    }

    // --- NBT ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);

        // The key is written only when an id is set, which lets `loadAdditional` read a missing
        // key back as null.
        if (activeSchematicId != null) {
            tag.putString("ActiveSchematic", activeSchematicId.toString());
        }
        tag.putInt("PlacedValidBlocks", placedValidBlocks);
        tag.putInt("IncorrectBlocks", incorrectBlocks);
        tag.putInt("TotalRequiredBlocks", totalRequiredBlocks);
        tag.putFloat("CompletionPercentage", completionPercentage);
        tag.putFloat("StructuralIntegrity", structuralIntegrity);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Replaces the list with a fresh empty one of the same size before loading, so a slot
        // missing from the tag ends up empty rather than keeping an old item.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);

        // The id is taken from the saved key and is not re-derived from the loaded slot.
        if (tag.contains("ActiveSchematic")) {
            activeSchematicId = ResourceLocation.parse(tag.getString("ActiveSchematic"));
        } else {
            activeSchematicId = null;
        }
        // Missing keys read as 0, so data saved without these fields loads with zeroed results.
        placedValidBlocks = tag.getInt("PlacedValidBlocks");
        incorrectBlocks = tag.getInt("IncorrectBlocks");
        totalRequiredBlocks = tag.getInt("TotalRequiredBlocks");
        completionPercentage = tag.getFloat("CompletionPercentage");
        structuralIntegrity = tag.getFloat("StructuralIntegrity");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Puts the full saved state into the update tag, so clients receive the item, the active
        // id and the cached validation results.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Built from `getUpdateTag`, so each block update sent from this entity carries the full
        // saved state.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
