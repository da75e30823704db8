/*
 * Runs a three-slot factory block on the server side. Each tick it does four things in order: it
 * revalidates the building on a cadence, tops up energy from the supply network, burns down
 * overdrive, and decides whether the factory may run. When it may run, a progress counter advances
 * and calls the subclass's onProductionComplete once a cycle fills. Subclasses add their own input
 * checks, cycle length and output, and use canProduce and finishProduction to turn scrap and
 * fragments into items. Energy comes in only through the receive-only storage and grid pulls, and
 * per-tick costs spend it from the shared storedEnergy field. All state is written to NBT, and the
 * same tag goes to clients on every block update.
 */
package org.dorvovan.kingdoms.factory;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.integration.ExternalFactoryProduct;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;
import org.dorvovan.kingdoms.util.InventoryDropHelper;

public abstract class BaseFactoryBlockEntity extends BlockEntity {
    public static final int SCRAP_INPUT_SLOT = 0;
    public static final int FRAGMENT_INPUT_SLOT = 1;
    public static final int OUTPUT_SLOT = 2;

    protected FactoryTier tier = FactoryTier.MK1;
    protected ResourceLocation schematicId;
    /**
     * Percent from 0 to 100. The schematic branch of updateIntegrity only lowers it; it goes back
     * to 100 only when no schematic resolves or the config does not require integrity.
     */
    protected float structuralIntegrity = 100f;
    protected boolean isOperational = false;
    protected int progress = 0;
    /**
     * Cycle length used unless a subclass overrides getProductionCycleLength.
     */
    protected int maxProgress = 100;
    protected int storedEnergy = 0;
    /**
     * Integrity lost per validation run, not per tick; getDegradationEta divides by it.
     */
    protected float degradationRate = 0f;
    protected int overdriveTicks = 0;
    protected float efficiencyRating = 1.0f;
    private boolean gridLinked;
    /**
     * Index into the production catalog. It is normalized lazily in getSelectedProduct, so a stale
     * or negative saved value still resolves.
     */
    private int productionSelection;
    /**
     * Kept in 0..64 by the queue methods and on load. It starts at 1 so a fresh factory has one
     * order waiting.
     */
    private int queuedOrders = 1;

    /**
     * Grid pulls happen once every 20 game ticks and ask for at most 4000 energy.
     */
    private static final int GRID_PULL_INTERVAL = 20;
    private static final int MAX_GRID_PULL = 4000;

    /**
     * Slot 0 holds scrap, slot 1 holds tech fragments, and slot 2 holds output.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(3) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case SCRAP_INPUT_SLOT -> stack.is(ModItems.SCRAP.get());
                case FRAGMENT_INPUT_SLOT -> stack.is(ModItems.TECH_FRAGMENT.get());
                // Slot 2 accepts any item, which lets finishProduction insert whatever the
                // subclass produces.
                default -> slot == OUTPUT_SLOT;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Only the server pushes a block update, so clients see the new slot contents through
            // getUpdateTag.
            if (level != null && !level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    public BaseFactoryBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public FactoryTier getTier() {
        return tier;
    }

    public void setTier(FactoryTier tier) {
        this.tier = tier;
        this.setChanged();
    }

    public float getStructuralIntegrity() {
        return structuralIntegrity;
    }

    public boolean isOperational() {
        return isOperational;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        // Reports the cycle length rather than the field, so a subclass override such as the
        // missile factory's 400 is what screens display.
        return getProductionCycleLength();
    }

    public int getStoredEnergy() {
        return storedEnergy;
    }

    public float getEfficiencyRating() {
        return efficiencyRating;
    }

    public boolean isOverdriving() {
        return overdriveTicks > 0;
    }

    public boolean isGridLinked() {
        return gridLinked;
    }

    public int getProductionSelection() {
        return productionSelection;
    }

    public int getQueuedOrders() {
        return queuedOrders;
    }

    public boolean hasQueuedOrders() {
        return queuedOrders > 0;
    }

    /** Factories can override this to expose a selectable production catalog. */
    protected List<ExternalFactoryProduct> getProductionCatalog() {
        return List.of();
    }

    public ExternalFactoryProduct getSelectedProduct() {
        List<ExternalFactoryProduct> products = getProductionCatalog();
        if (products.isEmpty()) {
            return null;
        }
        // The stored index is rewritten into range. For example, with three products an index of
        // -1 becomes 2 and an index of 4 becomes 1.
        productionSelection = Math.floorMod(productionSelection, products.size());
        return products.get(productionSelection);
    }

    public String getSelectedProductName() {
        ExternalFactoryProduct product = getSelectedProduct();
        // Factories without a catalog show this label and report zero costs below.
        return product == null ? "Standard Production" : product.displayName();
    }

    public int getSelectedProductScrapCost() {
        ExternalFactoryProduct product = getSelectedProduct();
        return product == null ? 0 : product.scrapCost();
    }

    public int getSelectedProductFragmentCost() {
        ExternalFactoryProduct product = getSelectedProduct();
        return product == null ? 0 : product.fragmentCost();
    }

    public int getProductCount() {
        return getProductionCatalog().size();
    }

    public void cycleProductionSelection(int direction) {
        int count = getProductCount();
        // With zero or one product there is nothing to cycle, so neither progress nor the queue is
        // touched.
        if (count <= 1 || direction == 0) {
            return;
        }
        // Only the sign of direction counts, so direction 5 moves one entry forward.
        productionSelection = Math.floorMod(productionSelection + Integer.signum(direction), count);
        // Switching products throws away partial progress, and the queue is raised to at least one
        // order so the new product can start.
        this.progress = 0;
        queuedOrders = Math.max(1, queuedOrders);
        markForSync();
    }

    public void adjustQueuedOrders(int amount) {
        if (amount == 0) {
            return;
        }
        // Each call changes the queue by exactly one, clamped to 0..64.
        queuedOrders = Mth.clamp(queuedOrders + Integer.signum(amount), 0, 64);
        // An empty queue also clears progress, so a later order starts from zero.
        if (queuedOrders == 0) {
            this.progress = 0;
        }
        markForSync();
    }

    protected void completeQueuedOrder() {
        // Never goes below zero. A sync is still sent so clients see the final count.
        if (queuedOrders > 0) {
            queuedOrders--;
        }
        markForSync();
    }

    private void markForSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public IItemHandler getItemHandler() {
        return inventory;
    }

    public void dropStoredItems() {
        InventoryDropHelper.dropHandler(level, worldPosition, inventory);
    }

    /**
     * An empty slot reports 0.
     */
    public int getInputCount(int slot) {
        return inventory.getStackInSlot(slot).getCount();
    }

    /**
     * The default lets a factory with no input rules run on energy alone.
     */
    protected boolean hasProductionInputs() {
        return true;
    }

    protected int getProductionCycleLength() {
        return maxProgress;
    }

    protected boolean canProduce(Item output, int scrapCost, int fragmentCost) {
        return canProduce(new ItemStack(output), scrapCost, fragmentCost);
    }

    protected boolean canProduce(ItemStack output, int scrapCost, int fragmentCost) {
        if (output.isEmpty()) {
            return false;
        }
        // Both inputs must cover the full cost before anything is checked in the output slot.
        if (inventory.getStackInSlot(SCRAP_INPUT_SLOT).getCount() < scrapCost
                || inventory.getStackInSlot(FRAGMENT_INPUT_SLOT).getCount() < fragmentCost) {
            return false;
        }
        // Simulated insertion: the whole output stack must fit, otherwise production is refused.
        return inventory.insertItem(OUTPUT_SLOT, output, true).isEmpty();
    }

    protected boolean finishProduction(Item output, int scrapCost, int fragmentCost) {
        return finishProduction(new ItemStack(output), scrapCost, fragmentCost);
    }

    protected boolean finishProduction(ItemStack output, int scrapCost, int fragmentCost) {
        if (!canProduce(output, scrapCost, fragmentCost)) {
            return false;
        }
        // Inputs are removed only after canProduce passed, so a failed check leaves the inventory
        // untouched.
        inventory.extractItem(SCRAP_INPUT_SLOT, scrapCost, false);
        inventory.extractItem(FRAGMENT_INPUT_SLOT, fragmentCost, false);
        inventory.insertItem(OUTPUT_SLOT, output, false);
        return true;
    }

    protected String getOwningNationId() {
        if (level == null) {
            return "";
        }
        // Block coordinates shifted right by 4 give chunk coordinates; for example, x = 37 is
        // chunk 2. An unloaded level or an unclaimed chunk yields the empty string.
        return NationManager.getNationOwnerOfChunk(
                level.dimension().location().toString(),
                worldPosition.getX() >> 4,
                worldPosition.getZ() >> 4
        ).orElse("");
    }

    private final IEnergyStorage energyStorage = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Accepts only up to the tier's free space, and treats a negative request as 0. For
            // example, at capacity 100000 with 98000 stored, an offer of 5000 accepts 2000.
            int accepted = Math.min(getMaxEnergyStored() - storedEnergy, Math.max(0, maxReceive));
            if (!simulate && accepted > 0) {
                storedEnergy += accepted;
                setChanged();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Energy can only flow in; this storage never hands any out.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return storedEnergy;
        }

        @Override
        public int getMaxEnergyStored() {
            return tier.getEnergyCapacity();
        }

        @Override
        public boolean canReceive() {
            return true;
        }

        @Override
        public boolean canExtract() {
            return false;
        }
    };

    public static void tick(Level level, BlockPos pos, BlockState state, BaseFactoryBlockEntity blockEntity) {
        // All simulation runs on the server; client copies only mirror synced state.
        if (level.isClientSide()) {
            return;
        }

        // Revalidation runs every 40 ticks normally, every 20 below 50 integrity, and every 10
        // during overdrive, whatever the integrity.
        int validationInterval = blockEntity.structuralIntegrity < 50f ? 20 : 40;
        if (blockEntity.overdriveTicks > 0) {
            validationInterval = 10;
        }

        if (level.getGameTime() % validationInterval == 0) {
            blockEntity.updateIntegrity();
        }

        if (level instanceof ServerLevel serverLevel) {
            // The guard requires more than 4000 free capacity, so the amount requested works out
            // to 4000 each time.
            if (level.getGameTime() % GRID_PULL_INTERVAL == 0
                    && blockEntity.storedEnergy < blockEntity.tier.getEnergyCapacity() - MAX_GRID_PULL) {
                int received = SupplyNetworkService.requestPower(serverLevel, pos,
                        Math.min(MAX_GRID_PULL, blockEntity.tier.getEnergyCapacity() - blockEntity.storedEnergy));
                boolean wasLinked = blockEntity.gridLinked;
                // The link flag shows whether the last pull delivered anything. It is marked dirty
                // only when it flips or energy arrives.
                blockEntity.gridLinked = received > 0;
                if (received > 0) {
                    blockEntity.storedEnergy += received;
                }
                if (wasLinked != blockEntity.gridLinked || received > 0) {
                    blockEntity.setChanged();
                }
            }
        }

        if (blockEntity.overdriveTicks > 0) {
            blockEntity.overdriveTicks--;
            // Overdrive drains a flat 50 per tick on top of the production cost, and it ends early
            // once storage is empty.
            blockEntity.storedEnergy = Math.max(0, blockEntity.storedEnergy - 50);
            if (blockEntity.storedEnergy == 0) {
                blockEntity.overdriveTicks = 0;
            }
        }

        // Production needs this tick's energy cost plus the subclass inputs. When the config
        // requires integrity, it also needs at least 60 integrity.
        boolean canRun = blockEntity.hasEnoughEnergyForProduction() && blockEntity.hasProductionInputs();
        if (Config.factoriesRequireIntegrity) {
            canRun &= blockEntity.structuralIntegrity >= 60f;
        }

        // This recomputation overrides whatever updateIntegrity set for isOperational during the
        // same tick.
        if (blockEntity.isOperational != canRun) {
            blockEntity.isOperational = canRun;
            blockEntity.setChanged();
        }

        if (canRun) {
            blockEntity.processProduction();
        }
    }

    private boolean hasEnoughEnergyForProduction() {
        return storedEnergy >= getEnergyCostPerTick();
    }

    /**
     * The cost is 80 times the tier speed, truncated to int. MK1 costs 80, MK2 140 and MK3 200; in
     * overdrive these become 120, 210 and 300.
     */
    private int getEnergyCostPerTick() {
        float base = 80 * tier.getSpeedMultiplier();
        if (overdriveTicks > 0) {
            base *= 1.5f;
        }
        return (int) base;
    }

    private void updateIntegrity() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // With integrity not required, the structure is ignored and efficiency is the energy fill
        // ratio. For example, 50000 of 100000 gives 0.5.
        if (!Config.factoriesRequireIntegrity) {
            structuralIntegrity = 100f;
            degradationRate = 0f;
            isOperational = hasEnoughEnergyForProduction();
            efficiencyRating = Math.min(1f, (float) storedEnergy / tier.getEnergyCapacity());
            this.setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            return;
        }
        // With no schematic id or an unregistered one, the else branch treats the factory as
        // intact.
        Optional<BuildingSchematic> schematicOpt = schematicId != null
                ? SchematicRegistry.get(schematicId)
                : Optional.empty();

        if (schematicOpt.isPresent()) {
            StructureValidator.ValidationResult result = StructureValidator.validate(
                    level,
                    worldPosition,
                    schematicOpt.get()
            );
            float decayFloor = 60f;
            float structuralIntegrityTarget = result.integrityPercentage();
            // Decay is 5% of the missing integrity per validation. A build at 80% loses 1.0 per
            // run, and a build at 100% loses nothing.
            float decay = (100f - structuralIntegrityTarget) * 0.05f;
            degradationRate = decay;
            structuralIntegrity = Mth.clamp(structuralIntegrity - decay, 0f, 100f);

            // The threshold evaluates to 60, the same floor tick uses when integrity is required.
            isOperational = structuralIntegrity >= Math.max(40f, decayFloor)
                    && hasEnoughEnergyForProduction();
            float energyFactor = Math.min(1f, (float) storedEnergy / tier.getEnergyCapacity());
            float structureFactor = result.completionPercentage() / 100f;
            // Weighted blend of integrity, energy fill and build completion. For example,
            // integrity 90, half-full energy and 80% completion give 0.45 + 0.15 + 0.16 = 0.76.
            efficiencyRating = (structuralIntegrity / 100f) * 0.5f + energyFactor * 0.3f + structureFactor * 0.2f;
        } else {
            structuralIntegrity = 100f;
            isOperational = hasEnoughEnergyForProduction();
            efficiencyRating = Math.min(1f, (float) storedEnergy / tier.getEnergyCapacity());
        }
        this.setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    protected void processProduction() {
        // For example, an MK3 at efficiency 1.0 advances 4 × 2.5 = 10 per tick, or 15 in
        // overdrive, so a 400-step cycle takes 40 or about 27 ticks. A fraction below 1 still
        // advances by 1.
        int steps = tier.getFabricationRate();
        float speedMultiplier = tier.getSpeedMultiplier() * efficiencyRating;
        if (overdriveTicks > 0) {
            speedMultiplier *= 1.5f;
        }
        int energyCost = getEnergyCostPerTick();
        // Energy is charged every running tick even if the cycle later fails to produce.
        storedEnergy = Math.max(0, storedEnergy - energyCost);
        progress += Math.max(1, (int) (steps * speedMultiplier));

        if (progress >= getProductionCycleLength()) {
            // Progress resets before the subclass hook runs, and any overshoot past the cycle
            // length is dropped.
            progress = 0;
            onProductionComplete();
        }
        this.setChanged();
    }

    public void engageOverdrive(int ticks) {
        // Needs at least 1000 stored. The new duration replaces any remaining overdrive instead of
        // adding to it.
        if (storedEnergy >= 1000) {
            overdriveTicks = ticks;
            this.setChanged();
        }
    }

    public float getDegradationEta() {
        // Counted in validation runs, not ticks. For example, integrity 90 at rate 1.0 gives 90
        // runs; a zero rate means no decline.
        if (degradationRate <= 0) {
            return Float.POSITIVE_INFINITY;
        }
        return structuralIntegrity / degradationRate;
    }

    private int validationInterval() {
        if (overdriveTicks > 0) {
            return 10;
        }
        return structuralIntegrity < 50f ? 20 : 40;
    }

    /**
     * Called on the server when a cycle fills; progress is already zero at that point.
     */
    protected abstract void onProductionComplete();

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The tier is stored by enum constant name and read back with valueOf.
        tag.putString("Tier", tier.name());
        if (schematicId != null) {
            tag.putString("SchematicId", schematicId.toString());
        }
        tag.putFloat("StructuralIntegrity", structuralIntegrity);
        tag.putBoolean("IsOperational", isOperational);
        tag.putInt("Progress", progress);
        tag.putInt("MaxProgress", maxProgress);
        tag.putInt("StoredEnergy", storedEnergy);
        tag.putFloat("DegradationRate", degradationRate);
        tag.putInt("OverdriveTicks", overdriveTicks);
        tag.putFloat("EfficiencyRating", efficiencyRating);
        tag.putBoolean("GridLinked", gridLinked);
        tag.putInt("ProductionSelection", productionSelection);
        tag.putInt("QueuedOrders", queuedOrders);
        tag.put("Inventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Tier")) {
            // An unknown name makes valueOf throw IllegalArgumentException.
            tier = FactoryTier.valueOf(tag.getString("Tier"));
        }
        if (tag.contains("SchematicId")) {
            schematicId = ResourceLocation.parse(tag.getString("SchematicId"));
        }
        // Keys missing from the tag read as 0 or false, so a tag without StructuralIntegrity loads
        // as zero integrity.
        structuralIntegrity = tag.getFloat("StructuralIntegrity");
        isOperational = tag.getBoolean("IsOperational");
        progress = tag.getInt("Progress");
        maxProgress = tag.getInt("MaxProgress");
        storedEnergy = tag.getInt("StoredEnergy");
        degradationRate = tag.getFloat("DegradationRate");
        overdriveTicks = tag.getInt("OverdriveTicks");
        efficiencyRating = tag.getFloat("EfficiencyRating");
        gridLinked = tag.getBoolean("GridLinked");
        productionSelection = tag.getInt("ProductionSelection");
        // Older tags without a queue get one order. Saved values are clamped to 0..64.
        queuedOrders = tag.contains("QueuedOrders") ? Mth.clamp(tag.getInt("QueuedOrders"), 0, 64) : 1;
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Reuses the full save, so clients receive the inventory and every field shown on screens.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
