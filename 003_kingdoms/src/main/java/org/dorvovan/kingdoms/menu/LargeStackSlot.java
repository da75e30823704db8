/*
 * Presents one indexed entry of a LargeStackItemHandler to vanilla menus as a Slot, routing every
 * read, write, capacity and validity check to the handler by index instead of a container.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.handlers.LargeStackItemHandler;

/**
 * Adapter som exponerer en entry i LargeStackItemHandler som en vanilla-Slot
 * slik at eksisterende inventar-rendering fortsatt fungerer.
 */
public class LargeStackSlot extends Slot {

    private final LargeStackItemHandler handler;
    private final int slotIndex;

    public LargeStackSlot(LargeStackItemHandler handler, int slotIndex, int x, int y) {
        // The container is null, so each overridden member here goes to the handler rather than
        // through it.
        super(null, slotIndex, x, y);
        this.handler    = handler;
        this.slotIndex  = slotIndex;
    }

    @Override public boolean hasItem() { return !handler.getStoredType(slotIndex).isEmpty(); }
    @Override public ItemStack getItem() { return handler.getStackInSlot(slotIndex); }
    @Override public void set(ItemStack stack) {
        // Erstatt hele slotens innhold
        if (stack.isEmpty()) {
            handler.extractItem(slotIndex, Integer.MAX_VALUE, false);
        } else {
            // The slot is emptied before inserting so that set replaces its contents instead of
            // adding to them.
            handler.extractItem(slotIndex, Integer.MAX_VALUE, false);
            ItemStack remainder = handler.insertItem(slotIndex, stack, false);
            // The caller's stack is cut to what was stored, e.g. 100 offered with 30 returned
            // leaves 70.
            if (!remainder.isEmpty()) stack.setCount(stack.getCount() - remainder.getCount());
        }
        setChanged();
    }
    @Override public void setChanged() {}

    @Override public int getMaxStackSize() {
        // Capacity is clamped to the int range that Slot callers expect.
        return (int) Math.min(handler.getCapacity(slotIndex), Integer.MAX_VALUE);
    }
    @Override public int getMaxStackSize(ItemStack stack) { return getMaxStackSize(); }

    @Override public boolean mayPlace(ItemStack stack) { return handler.isItemValid(slotIndex, stack); }

    @Override public ItemStack remove(int amount) {
        return handler.extractItem(slotIndex, amount, false);
    }

    @Override public boolean allowModification(Player p) { return true; }

    @Override public boolean isSameInventory(Slot other) {
        // Slots count as one inventory only when they share the same handler instance.
        return other instanceof LargeStackSlot ls && ls.handler == handler;
    }
}
