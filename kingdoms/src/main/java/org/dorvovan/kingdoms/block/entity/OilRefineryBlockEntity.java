/*
 * Refines one crude oil into two refined fuel over 200 powered ticks, spending 20 energy each
 * tick. It accepts energy but never releases it, so a full 40000 buffer covers 2000 ticks, or 10
 * cycles.
 */
package org.dorvovan.kingdoms.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModItems;

public class OilRefineryBlockEntity extends IndustrialMachineBlockEntity {
    private static final int PROCESS_TIME = 200;
    private static final int ENERGY_PER_TICK = 20;

    public OilRefineryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OIL_REFINERY.get(), pos, state, 40000);
    }

    @Override
    protected boolean isItemValid(int slot, ItemStack stack) {
        // The input slot takes only crude oil and every other slot only refined fuel, which is
        // what lets the finished product be inserted into the output.
        return stack.is(slot == INPUT_SLOT ? ModItems.CRUDE_OIL.get() : ModItems.REFINED_FUEL.get());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, OilRefineryBlockEntity be) {
        ItemStack input = be.inventory.getStackInSlot(INPUT_SLOT);
        ItemStack output = new ItemStack(ModItems.REFINED_FUEL.get(), 2);
        // A simulated insert checks that both fuel items fit; a partial fit blocks the cycle.
        boolean canOutput = be.inventory.insertItem(OUTPUT_SLOT, output, true).isEmpty();
        // Needs crude oil, room for the output and at least one tick's worth of energy.
        boolean canRun = input.is(ModItems.CRUDE_OIL.get()) && canOutput && be.energyStored >= ENERGY_PER_TICK;

        boolean wasActive = be.active;
        be.active = canRun;

        boolean completed = false;
        if (canRun) {
            // One full cycle costs 200 * 20 = 4000 energy.
            be.energyStored -= ENERGY_PER_TICK;
            be.progress++;
            if (be.progress >= PROCESS_TIME) {
                be.inventory.extractItem(INPUT_SLOT, 1, false);
                be.inventory.insertItem(OUTPUT_SLOT, output, false);
                // Progress resets only on completion, so a stalled cycle keeps its progress and
                // resumes later.
                be.progress = 0;
                completed = true;
            }
        }

        // Syncs when the state flips, when an item is produced, or every 10 ticks while running.
        if (wasActive != be.active || completed || (be.active && level.getGameTime() % 10L == 0L)) {
            be.markForSync();
        }
        be.updateData(PROCESS_TIME);
    }
}
