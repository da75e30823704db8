/*
 * Base class for two-slot machines that hold an energy buffer, shared through the `energyStored`,
 * `progress` and `active` fields that subclass tick methods change directly. Each inventory check
 * is passed to the subclass's `isItemValid`. External energy transfer goes through an
 * `IEnergyStorage` view that the `canReceiveEnergy` and `canExtractEnergy` hooks gate. Any change
 * to items or energy, and any subclass call, goes through `markForSync`, which marks the block
 * dirty and pushes a block update from the server. Subclasses call `updateData` after ticking to
 * publish values to menus. The same NBT tag serves saving and the client update tag.
 */
package org.dorvovan.kingdoms.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.dorvovan.kingdoms.util.InventoryDropHelper;

public abstract class IndustrialMachineBlockEntity extends BlockEntity {
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;

    protected int energyStored;
    protected int progress;
    protected boolean active;

    private final int energyCapacity;
    /**
     * Holds four values for menus: scaled progress, the active flag, stored energy and capacity.
     * They are written only by `updateData`, so they stay stale until a subclass calls it.
     */
    private final ContainerData data = new SimpleContainerData(4);

    /**
     * Slot indexes are `INPUT_SLOT` and `OUTPUT_SLOT`. Every insert is checked by the subclass
     * rule, including the machine's own `insertItem` calls into its output slot.
     */
    protected final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return IndustrialMachineBlockEntity.this.isItemValid(slot, stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            markForSync();
        }
    };

    private final IEnergyStorage energyStorage = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            if (!canReceiveEnergy()) {
                return 0;
            }

            // Negative requests are clamped to zero, and the result never exceeds free space. For
            // example, with capacity 40000, 39990 stored and 100 offered, only 10 is accepted.
            int accepted = Math.min(energyCapacity - energyStored, Math.max(0, maxReceive));

            // A simulated call returns the same amount but changes nothing, so callers can probe
            // before committing.
            if (!simulate && accepted > 0) {
                energyStored += accepted;
                markForSync();
            }

            return accepted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            if (!canExtractEnergy()) {
                return 0;
            }

            // Returns no more than is stored. For example, with 50 stored and 100 asked, 50 is
            // extracted.
            int extracted = Math.min(Math.max(0, maxExtract), energyStored);

            if (!simulate && extracted > 0) {
                energyStored -= extracted;
                markForSync();
            }

            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return energyStored;
        }

        @Override
        public int getMaxEnergyStored() {
            return energyCapacity;
        }

        @Override
        public boolean canExtract() {
            return canExtractEnergy();
        }

        @Override
        public boolean canReceive() {
            return canReceiveEnergy();
        }
    };

    /**
     * Capacity is fixed for the life of the instance and is not written to NBT, so it always comes
     * from the subclass constructor.
     */
    protected IndustrialMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int energyCapacity) {
        super(type, pos, state);
        this.energyCapacity = energyCapacity;
    }

    protected abstract boolean isItemValid(int slot, ItemStack stack);

    /**
     * By default the buffer takes energy in but refuses extraction; subclasses such as generators
     * override both hooks.
     */
    protected boolean canReceiveEnergy() {
        return true;
    }

    protected boolean canExtractEnergy() {
        return false;
    }

    public IItemHandler getItemHandler() {
        return inventory;
    }

    public void dropStoredItems() {
        InventoryDropHelper.dropHandler(level, worldPosition, inventory);
    }

    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getDataAccessor() {
        return data;
    }

    public int getEnergyStored() {
        return energyStored;
    }

    public int getEnergyCapacity() {
        return energyCapacity;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * `maxProgress` of zero yields zero instead of dividing by zero. Progress 50 of 200 gives 50 *
     * 10000 / 200 = 2500.
     */
    protected void updateData(int maxProgress) {
        // Progress is synced as a fraction scaled to 0..10000
        data.set(0, maxProgress == 0 ? 0 : progress * 10000 / maxProgress);
        data.set(1, active ? 1 : 0);
        data.set(2, energyStored);
        data.set(3, energyCapacity);
    }

    /**
     * Skipped when there is no level yet or on the client. On the server, `sendBlockUpdated` makes
     * clients receive `getUpdatePacket`.
     */
    protected void markForSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", energyStored);
        tag.putInt("Progress", progress);
        tag.putBoolean("Active", active);
        tag.put("Inventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0 or false. Without an `Inventory` tag, the slots keep their
        // current contents.
        energyStored = tag.getInt("Energy");
        progress = tag.getInt("Progress");
        active = tag.getBoolean("Active");
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, so clients see energy, progress, active and inventory.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // `create(this)` fills the packet from `getUpdateTag`.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
