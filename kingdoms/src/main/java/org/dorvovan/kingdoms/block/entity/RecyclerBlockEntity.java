/*
 * Runs a powered recycler with nine input slots (0 to 8) and nine output slots (9 to 17) that
 * takes one item at a time from the inputs and turns it into recipe outputs or scrap, plus
 * chance-based fragments. serverTick drives each tick: it refreshes the screen data, updates the
 * powered flag, picks an affordable input slot with findNextItemToProcess, counts ticks, and calls
 * completeRecycling, which charges energy and hands results to placeResult. Energy arrives only
 * through the receive-only energyStorage, and processing state lives in fields shared by these
 * methods. Automation faces, NBT saving and the client update tag expose the same slot layout and
 * state.
 */
package org.dorvovan.kingdoms.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.menu.RecyclerMenu;
import org.dorvovan.kingdoms.recipe.RecyclerRecipe;

public class RecyclerBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    private static final int INPUT_SLOTS = 9;
    private static final int OUTPUT_SLOTS = 9;
    private static final int TOTAL_SLOTS = INPUT_SLOTS + OUTPUT_SLOTS;
    private static final float BASE_RECYCLE_EFFICIENCY = 0.5f;
    private static final float MAX_RECYCLE_EFFICIENCY = 0.75f;
    private static final int PROCESSING_TIME_TICKS = 200;
    /**
     * Energy charged for an input with no matching recycler recipe; recipes carry their own cost.
     */
    private static final int FALLBACK_ENERGY_COST = 100;
    
    private NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
    /**
     * processingTime counts up each powered tick until it reaches currentProcessingTime, the
     * target taken from the recipe or PROCESSING_TIME_TICKS.
     */
    private int processingTime = 0; // Track how long we've been processing
    /**
     * -1 means no slot is being processed; otherwise this is an input index from 0 to 8.
     */
    private int currentProcessingSlot = -1;
    /**
     * Kept between 0.5 and 0.75 by setEfficiency; it scales fallback scrap and the chance of each
     * fragment.
     */
    private float efficiency = BASE_RECYCLE_EFFICIENCY;
    private int energyStored = 0;
    private int maxEnergy = 10000;
    private boolean isProcessing = false;
    private boolean isPowered = false;
    private RecyclerRecipe currentRecipe;
    private int currentProcessingTime = PROCESSING_TIME_TICKS;
    
    // Energy storage implementation for NeoForge
    private final IEnergyStorage energyStorage = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Accepts up to the free space, and negative offers count as 0: with 9950 stored and
            // 200 offered, 50 is accepted.
            int energyReceived = Math.min(maxEnergy - energyStored, Math.max(0, maxReceive));
            if (!simulate && energyReceived > 0) {
                energyStored += energyReceived;
                setChanged();
            }
            return energyReceived;
        }
        
        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0; // Recycler doesn't extract energy
        }
        
        @Override
        public int getEnergyStored() {
            return energyStored;
        }
        
        @Override
        public int getMaxEnergyStored() {
            return maxEnergy;
        }
        
        @Override
        public boolean canExtract() {
            return false;
        }
        
        @Override
        public boolean canReceive() {
            return true;
        }
    };
    
    // Container data for screen updates
    private final ContainerData dataAccessor = new SimpleContainerData(4);
    
    public RecyclerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RECYCLER.get(), pos, state);
        updateDataAccessor();
    }
    
    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.recycler");
    }
    
    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }
    
    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }
    
    public static void serverTick(Level level, BlockPos pos, BlockState state, RecyclerBlockEntity blockEntity) {
        if (level.isClientSide()) {
            return;
        }
        // The screen data is refreshed before this tick's work, so it shows the state left by the
        // previous tick.
        blockEntity.updateDataAccessor();
        blockEntity.updatePowerState();
        
        // Only process if we have energy
        if (blockEntity.isPowered && blockEntity.energyStored > 0) {
            // Find next item to process
            if (!blockEntity.isProcessing) {
                blockEntity.findNextItemToProcess();
            }
            
            // Process current item
            if (blockEntity.isProcessing && blockEntity.currentProcessingSlot >= 0 && blockEntity.currentProcessingSlot < INPUT_SLOTS) {
                // Progress advances once per tick; energy is only charged when the item completes.
                blockEntity.processingTime++;
                
                if (blockEntity.processingTime >= blockEntity.currentProcessingTime) {
                    blockEntity.completeRecycling();
                }
                
                blockEntity.setChanged();
            }
        } else if (blockEntity.isProcessing) {
            // Lost power, reset processing
            blockEntity.isProcessing = false;
            blockEntity.currentProcessingSlot = -1;
            blockEntity.processingTime = 0;
            blockEntity.setChanged();
        }
    }
    
    private void updatePowerState() {
        boolean wasPowered = this.isPowered;
        // Powered just means any energy is stored, so this matches the energyStored > 0 check in
        // serverTick.
        this.isPowered = this.energyStored > 0;
        
        if (wasPowered != this.isPowered) {
            setChanged();
        }
    }
    
    private void findNextItemToProcess() {
        // Slots are tried in order and the first non-empty one whose cost is affordable wins; with
        // 80 stored, a fallback item in slot 0 (cost 100) is skipped for a cheaper recipe item
        // later.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = this.items.get(i);
            if (!stack.isEmpty()) {
                this.currentRecipe = findRecipe(stack);
                int energyRequired = this.currentRecipe != null ? this.currentRecipe.getEnergyCost() : FALLBACK_ENERGY_COST;
                if (this.energyStored >= energyRequired) {
                    this.currentProcessingTime = this.currentRecipe != null
                            ? this.currentRecipe.getProcessingTime()
                            : PROCESSING_TIME_TICKS;
                    this.currentProcessingSlot = i;
                    this.isProcessing = true;
                    this.processingTime = 0;
                    setChanged();
                    return;
                }
                this.currentRecipe = null;
            }
        }

        // No affordable input was found, so the recycler stays idle until a later tick retries.
        this.currentRecipe = null;
        this.isProcessing = false;
        this.currentProcessingSlot = -1;
    }
    
    private RecyclerRecipe findRecipe(ItemStack stack) {
        // Returns null when there is no level or no recycler recipe matches, which leads callers
        // to the fallback cost and scrap path.
        if (this.level == null) return null;
        RecipeInput recipeInput = new SingleRecipeInput(stack);
        return this.level.getRecipeManager()
                .getRecipeFor(RecyclerRecipe.Type.INSTANCE, recipeInput, this.level)
                .map(RecipeHolder::value)
                .orElse(null);
    }
    
    private void completeRecycling() {
        // This is called by the server tick when processingTime reaches currentProcessingTime
        if (this.currentProcessingSlot >= 0 && this.currentProcessingSlot < INPUT_SLOTS) {
            ItemStack inputStack = this.items.get(this.currentProcessingSlot);
            if (inputStack.isEmpty()) {
                resetProcessing();
                return;
            }
            // split(1) takes one item off the slot's stack in place, leaving that stack one
            // smaller, or empty if it was the last.
            ItemStack recycledItem = inputStack.split(1);
            // The recipe is looked up again for the single item, so outputs come from this lookup
            // rather than from the one made when processing started.
            this.currentRecipe = findRecipe(recycledItem);

            if (this.currentRecipe != null) {
                // Energy is clamped at zero, so a cost above the stored amount empties the buffer
                // instead of going negative.
                this.energyStored = Math.max(0, this.energyStored - this.currentRecipe.getEnergyCost());
                for (ItemStack out : this.currentRecipe.processInput(recycledItem)) {
                    placeResult(out);
                }
            } else {
                this.energyStored = Math.max(0, this.energyStored - FALLBACK_ENERGY_COST);
                placeResult(recycleItem(recycledItem));
            }
            // Fragments are rolled on top of whatever the recipe or scrap path produced.
            ItemStack fragmentResult = recycleFragments(recycledItem);
            if (!fragmentResult.isEmpty()) {
                placeResult(fragmentResult);
            }

            // The already shrunken stack is stored back, so the slot keeps pointing at it even
            // once it is empty.
            this.items.set(this.currentProcessingSlot, inputStack);
            resetProcessing();
        } else {
            resetProcessing();
        }
    }

    private void placeResult(ItemStack result) {
        if (result.isEmpty()) return;
        // Try to place in output slots
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS; i++) {
            ItemStack existing = this.items.get(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, result)
                && existing.getCount() < existing.getMaxStackSize()) {
                int space = existing.getMaxStackSize() - existing.getCount();
                int transfer = Math.min(space, result.getCount());
                existing.grow(transfer);
                result.shrink(transfer);
                if (result.isEmpty()) return;
            }
        }
        // Try empty slots
        for (int i = INPUT_SLOTS; i < TOTAL_SLOTS; i++) {
            ItemStack existing = this.items.get(i);
            if (existing.isEmpty()) {
                if (result.getCount() <= result.getMaxStackSize()) {
                    this.items.set(i, result);
                    return;
                } else {
                    ItemStack placed = result.split(result.getMaxStackSize());
                    this.items.set(i, placed);
                }
            }
        }
        // Drop on ground if no space
        if (!result.isEmpty() && this.level != null && !this.level.isClientSide()) {
            ItemEntity itemEntity = new ItemEntity(this.level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, result);
            this.level.addFreshEntity(itemEntity);
        }
    }

    private void resetProcessing() {
        this.isProcessing = false;
        this.currentProcessingSlot = -1;
        this.processingTime = 0;
        this.currentRecipe = null;
    }
    
    private ItemStack recycleItem(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items from the first checked namespace give a fixed scrap count, 8 for one named item
        // and 1 for any other.
        if (itemId != null && "tacz".equals(itemId.getNamespace())) {
            return new ItemStack(ModItems.SCRAP.get(), "modern_kinetic_gun".equals(itemId.getPath()) ? 8 : 1);
        }
        // Items from the second checked namespace give 20 scrap for the item named container and 4
        // for any other.
        if (itemId != null && "superbwarfare".equals(itemId.getNamespace())) {
            return new ItemStack(ModItems.SCRAP.get(), "container".equals(itemId.getPath()) ? 20 : 4);
        }
        // The fallback scales the count by efficiency with a minimum of one; a single item at 0.75
        // gives 0.75, raised to 1.
        int scrapAmount = (int) Math.max(1, stack.getCount() * this.efficiency);
        return new ItemStack(ModItems.SCRAP.get(), scrapAmount);
    }

    private ItemStack recycleFragments(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Items from either special namespace always give exactly one fragment, with no random
        // roll.
        if (itemId != null && ("tacz".equals(itemId.getNamespace()) || "superbwarfare".equals(itemId.getNamespace()))) {
            return new ItemStack(ModItems.TECH_FRAGMENT.get());
        }

        int fragmentCount = 0;
        // Each item in the stack gets one roll that succeeds with probability equal to efficiency,
        // so a single item at base efficiency has a 50% chance of one fragment.
        for (int i = 0; i < stack.getCount(); i++) {
            if (this.level != null && this.level.random.nextFloat() < this.efficiency) {
                fragmentCount++;
            }
        }

        return fragmentCount > 0 ? new ItemStack(ModItems.TECH_FRAGMENT.get(), fragmentCount) : ItemStack.EMPTY;
    }
    
    @Override
    public int getContainerSize() {
        return this.items.size();
    }
    
    @Override
    public boolean isEmpty() {
        for (ItemStack item : this.items) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public ItemStack getItem(int slot) {
        return this.items.get(slot);
    }
    
    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = ContainerHelper.removeItem(this.items, slot, amount);
        if (!stack.isEmpty()) {
            this.setChanged();
        }
        return stack;
    }
    
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(this.items, slot);
    }
    
    @Override
    public void setItem(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        // The stack is capped after it is stored, which still works because the slot holds the
        // same stack object.
        if (stack.getCount() > this.getMaxStackSize()) {
            stack.setCount(this.getMaxStackSize());
        }
        this.setChanged();
    }
    
    @Override
    public void clearContent() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.set(i, ItemStack.EMPTY);
        }
        this.setChanged();
    }
    
    @Override
    public int[] getSlotsForFace(Direction side) {
        // Output slots 9 to 17 are offered below, input slots 0 to 8 above, and every slot on the
        // sides.
        if (side == Direction.DOWN) {
            // Bottom can only output
            int[] slots = new int[OUTPUT_SLOTS];
            for (int i = 0; i < OUTPUT_SLOTS; i++) {
                slots[i] = INPUT_SLOTS + i;
            }
            return slots;
        } else if (side == Direction.UP) {
            // Top can only input
            int[] slots = new int[INPUT_SLOTS];
            for (int i = 0; i < INPUT_SLOTS; i++) {
                slots[i] = i;
            }
            return slots;
        }
        // Sides can both input and output
        int[] slots = new int[TOTAL_SLOTS];
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            slots[i] = i;
        }
        return slots;
    }
    
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // Insertion is limited to input slots on every face, so output slots exposed on the sides
        // accept nothing.
        return slot < INPUT_SLOTS;
    }
    
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // From below only outputs can be pulled; from every other face only inputs, so side
        // outputs can be neither inserted nor extracted.
        if (direction == Direction.DOWN) {
            return slot >= INPUT_SLOTS;
        }
        return slot < INPUT_SLOTS; // Can only take from input slots through sides
    }
    
    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        return new RecyclerMenu(containerId, playerInventory, this.worldPosition);
    }
    
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, this.items, registries);
        // The recipe itself is not saved; completeRecycling looks it up again from the input, so
        // an item interrupted by a reload still finishes.
        tag.putInt("ProcessingTime", this.processingTime);
        tag.putInt("CurrentProcessingTime", this.currentProcessingTime);
        tag.putInt("CurrentProcessingSlot", this.currentProcessingSlot);
        tag.putFloat("Efficiency", this.efficiency);
        tag.putInt("EnergyStored", this.energyStored);
        tag.putBoolean("IsProcessing", this.isProcessing);
        tag.putBoolean("IsPowered", this.isPowered);
    }
    
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh 18-slot list is built first so slots missing from the tag load as empty rather
        // than keeping old stacks.
        this.items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, this.items, registries);
        this.processingTime = tag.getInt("ProcessingTime");
        this.currentProcessingTime = tag.getInt("CurrentProcessingTime");
        this.currentProcessingSlot = tag.getInt("CurrentProcessingSlot");
        this.efficiency = tag.getFloat("Efficiency");
        this.energyStored = tag.getInt("EnergyStored");
        this.isProcessing = tag.getBoolean("IsProcessing");
        this.isPowered = tag.getBoolean("IsPowered");
    }
    
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the full inventory, energy and progress to clients on top of what
        // the base class writes.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }
    
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    
    // Getter methods
    public float getProcessingProgress() {
        if (this.isProcessing && this.currentProcessingSlot >= 0) {
            // Progress is capped at 1; 50 of 200 ticks gives 0.25, which updateDataAccessor sends
            // as 25.
            return Math.min(1.0f, (float)this.processingTime / this.currentProcessingTime);
        }
        return 0.0f;
    }
    
    public boolean isProcessing() {
        return this.isProcessing;
    }
    
    public boolean isPowered() {
        return this.isPowered;
    }
    
    public int getEnergyStored() {
        return this.energyStored;
    }
    
    public int getMaxEnergy() {
        return this.maxEnergy;
    }
    
    public IEnergyStorage getEnergyStorage() {
        return this.energyStorage;
    }
    
    public float getEfficiency() {
        return this.efficiency;
    }
    
    public ContainerData getDataAccessor() {
        return this.dataAccessor;
    }
    
    private void updateDataAccessor() {
        this.dataAccessor.set(0, (int)(getProcessingProgress() * 100));
        this.dataAccessor.set(1, this.isProcessing ? 1 : 0);
        this.dataAccessor.set(2, this.isPowered ? 1 : 0);
        this.dataAccessor.set(3, this.energyStored);
    }
    
    // Clamps efficiency between the base and maximum values
    public void setEfficiency(float efficiency) {
        // Values outside the range are pulled to the nearest bound: 0.9 becomes 0.75 and 0.2
        // becomes 0.5.
        this.efficiency = Math.min(MAX_RECYCLE_EFFICIENCY, Math.max(BASE_RECYCLE_EFFICIENCY, efficiency));
    }
}
