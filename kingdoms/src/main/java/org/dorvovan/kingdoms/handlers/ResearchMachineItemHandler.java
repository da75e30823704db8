/*
 * Limits insertion so slot 0 takes only scrap and slot 1 takes only tech fragments, and any other
 * slot rejects everything.
 */
package org.dorvovan.kingdoms.handlers;

import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.init.ModItems;

public class ResearchMachineItemHandler extends LargeStackItemHandler {

    public ResearchMachineItemHandler(long... capacities) {
        super(capacities);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if (slot == 0) return stack.is(ModItems.SCRAP);
        if (slot == 1) return stack.is(ModItems.TECH_FRAGMENT);
        return false;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (!isItemValid(slot, stack)) return stack;
        return super.insertItem(slot, stack, simulate);
    }

    /**
     * Passes the remainder through the slots in index order; because each slot accepts one item
     * kind, a stack ends up in its matching slot.
     */
    public ItemStack insertIntoAnySlot(ItemStack stack, boolean simulate) {
        ItemStack remaining = stack;
        for (int i = 0; i < getSlots() && !remaining.isEmpty(); i++) {
            remaining = insertItem(i, remaining, simulate);
        }
        return remaining;
    }
}
