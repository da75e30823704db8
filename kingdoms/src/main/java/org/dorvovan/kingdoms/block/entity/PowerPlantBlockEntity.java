package org.dorvovan.kingdoms.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;

/**
 * Burns refined fuel or coal from its input slot into its energy buffer, and every 20 ticks offers
 * up to 4000 stored energy to the supply network. Refined fuel burns for 600 ticks at 120 per tick
 * (72000 total); coal burns for 200 ticks at 40 per tick (8000). Energy can be extracted but not
 * received from outside, and the burn state is saved so a partly burned item resumes after reload.
 */
public class PowerPlantBlockEntity extends IndustrialMachineBlockEntity {
    private static final int FUEL_BURN_TIME = 600;
    private static final int FUEL_FE_PER_TICK = 120;
    private static final int COAL_BURN_TIME = 200;
    private static final int COAL_FE_PER_TICK = 40;

    private int burnTicks;
    private int burnTime;
    /**
     * Remaining ticks, total length and rate of the current burn, set together when an item is
     * consumed.
     */
    private int fePerTick;

    public PowerPlantBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWER_PLANT.get(), pos, state, 100000);
    }

    @Override
    protected boolean isItemValid(int slot, ItemStack stack) {
        // Only the input slot accepts anything; the output slot rejects every item.
        return slot == INPUT_SLOT && (stack.is(ModItems.REFINED_FUEL.get()) || stack.is(Items.COAL));
    }

    @Override
    protected boolean canReceiveEnergy() {
        return false;
    }

    @Override
    protected boolean canExtractEnergy() {
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PowerPlantBlockEntity be) {
        // A new item is consumed only after the current burn ends and at least 120 capacity is
        // free. With capacity 100000 and 99900 stored, nothing is consumed, and other items in the
        // slot are ignored.
        if (be.burnTicks <= 0 && be.energyStored <= be.getEnergyCapacity() - FUEL_FE_PER_TICK) {
            ItemStack fuel = be.inventory.getStackInSlot(INPUT_SLOT);
            if (fuel.is(ModItems.REFINED_FUEL.get())) {
                be.inventory.extractItem(INPUT_SLOT, 1, false);
                be.burnTicks = FUEL_BURN_TIME;
                be.burnTime = FUEL_BURN_TIME;
                be.fePerTick = FUEL_FE_PER_TICK;
            } else if (fuel.is(Items.COAL)) {
                be.inventory.extractItem(INPUT_SLOT, 1, false);
                be.burnTicks = COAL_BURN_TIME;
                be.burnTime = COAL_BURN_TIME;
                be.fePerTick = COAL_FE_PER_TICK;
            }
        }

        boolean wasActive = be.active;
        be.active = be.burnTicks > 0;
        if (be.active) {
            // Generation is capped at capacity, so any surplus in a tick is lost.
            be.energyStored = Math.min(be.getEnergyCapacity(), be.energyStored + be.fePerTick);
            be.burnTicks--;
        }

        // Only on the server and once per second. The amount accepted by `depositGeneratedPower`
        // is subtracted, so energy it refuses stays stored.
        if (level instanceof ServerLevel serverLevel && level.getGameTime() % 20L == 0L && be.energyStored > 0) {
            int transferred = SupplyNetworkService.depositGeneratedPower(serverLevel, pos, Math.min(4000, be.energyStored));
            if (transferred > 0) {
                be.energyStored -= transferred;
            }
        }

        // Progress is the elapsed ticks of the current burn. With `burnTime` 600 and `burnTicks`
        // 450 it is 150, which `updateData` publishes as 2500.
        be.progress = be.active ? be.burnTime - be.burnTicks : 0;
        if (wasActive != be.active || (be.active && level.getGameTime() % 10L == 0L)) {
            be.markForSync();
        }
        // While idle, progress is 0, and `FUEL_BURN_TIME` gives a non-zero denominator.
        be.updateData(be.active ? be.burnTime : FUEL_BURN_TIME);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BurnTicks", burnTicks);
        tag.putInt("BurnTime", burnTime);
        tag.putInt("GenerationRate", fePerTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        burnTicks = tag.getInt("BurnTicks");
        burnTime = tag.getInt("BurnTime");
        fePerTick = tag.getInt("GenerationRate");
    }
}
