/*
 * Keeps items per slot as a one-item type template plus a separate long count, so a slot can hold
 * far more than a normal stack, up to its own capacity. The template, count and capacity of each
 * slot sit at the same index in three parallel arrays of equal length. A slot is empty when its
 * template is ItemStack.EMPTY. The standard handler calls work on one slot, while hasItem,
 * removeItem and setAmount let callers work with totals by item across slots, and saveNBT and
 * loadNBT store and restore the templates and counts in slot order.
 */
package org.dorvovan.kingdoms.handlers;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class LargeStackItemHandler implements IItemHandler {

    /**
     * Type template for each slot, held with a count of 1; EMPTY marks an unused slot.
     */
    private final ItemStack[] storedItems;
    private final long[] amounts;
    /**
     * Upper limit on each slot's long count; the length of this array sets the number of slots.
     */
    private final long[] capacities;

    public LargeStackItemHandler(long... capacities) {
        this.capacities = capacities;
        this.storedItems = new ItemStack[capacities.length];
        this.amounts = new long[capacities.length];
        for (int i = 0; i < storedItems.length; i++) {
            storedItems[i] = ItemStack.EMPTY;
            amounts[i] = 0;
        }
    }

    @Override
    public int getSlots() {
        return storedItems.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        if (storedItems[slot].isEmpty()) return ItemStack.EMPTY;
        ItemStack display = storedItems[slot].copy();
        // Caps the shown count at the item's max stack size, so 5000 stored shows as 64 and
        // callers never get an oversized stack.
        display.setCount((int) Math.min(amounts[slot], display.getMaxStackSize()));
        return display;
    }

    /** Returns the true stored type, even if amount is 0. */
    public ItemStack getStoredType(int slot) {
        // Returns the stored template itself rather than a copy, so changing it changes the slot's
        // type.
        return storedItems[slot];
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;

        // Only allow 1 type per slot
        if (!storedItems[slot].isEmpty() && !ItemStack.isSameItemSameComponents(storedItems[slot], stack)) {
            return stack;
        }

        // Example: capacity 1000 holding 990 with a 64 stack gives space 10, inserts 10 and
        // returns a remainder of 54.
        long current = amounts[slot];
        long space = capacities[slot] - current;
        if (space <= 0) return stack;

        long inserted = Math.min(space, stack.getCount());

        // A simulated insert changes nothing but reports the same remainder a real insert would.
        if (!simulate) {
            if (storedItems[slot].isEmpty()) {
                // The first insert into an empty slot fixes its type from a one-item copy of the
                // incoming stack.
                storedItems[slot] = stack.copyWithCount(1);
            }
            amounts[slot] += inserted;
        }

        if (inserted == stack.getCount()) return ItemStack.EMPTY;

        ItemStack remainder = stack.copy();
        remainder.shrink((int) inserted);
        return remainder;
    }

    /**
     * Adds up the counts of every slot holding this item, matching by item only and ignoring
     * components, and returns as soon as the total reaches amount.
     */
    public boolean hasItem(Item item, long amount) {
        long found = 0;
        for (int slot = 0; slot < getSlots(); slot++) {
            ItemStack stored = getStoredType(slot);
            if (!stored.isEmpty() && stored.is(item)) {
                found += getAmount(slot);
                if (found >= amount) return true;
            }
        }
        return false;
    }

    public boolean removeItem(Item item, long amount) {
        if (amount <= 0) return true;
        // Checking the total first means the loop below runs only when enough is stored, so a call
        // that returns false here removes nothing.
        if (!hasItem(item, amount)) return false;

        long remaining = amount;

        for (int slot = 0; slot < getSlots(); slot++) {
            ItemStack stored = getStoredType(slot);
            if (stored.isEmpty() || !stored.is(item)) continue;

            long storedAmount = getAmount(slot);
            // Example: slots holding 30 and 50 with a request of 60 take 30 from the first, which
            // clears it, then 30 from the second, leaving 20.
            long removed = Math.min(storedAmount, remaining);

            if (removed > 0) {
                setAmount(slot, storedAmount - removed);
                remaining -= removed;

                // If slot is now empty, clear item type
                if (getAmount(slot) <= 0) {
                    storedItems[slot] = ItemStack.EMPTY;
                }

                if (remaining <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the count directly and leaves the stored type and the capacity unchanged.
     */
    public void setAmount(int slot, long amount) {
        amounts[slot] = amount;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (storedItems[slot].isEmpty()) return ItemStack.EMPTY;

        // Example: 100 stored and 64 requested returns 64 and leaves 36; asking for more than is
        // stored returns only what is there.
        int extracted = (int) Math.min(amount, amounts[slot]);
        ItemStack result = storedItems[slot].copy();
        result.setCount(extracted);

        if (!simulate) {
            amounts[slot] -= extracted;
            // Emptying a slot also drops its type, so any item can be inserted there next.
            if (amounts[slot] <= 0) {
                storedItems[slot] = ItemStack.EMPTY;
                amounts[slot] = 0;
            }
        }

        return result;
    }

    public int getSlotCount() {
        return storedItems.length;
    }

    public int getSlotLimit(int slot) {
        return Integer.MAX_VALUE;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    public long getAmount(int slot) {
        return amounts[slot];
    }

    public long getCapacity(int slot) {
        return capacities[slot];
    }

    /**
     * Writes the slot count plus one Slot_i compound per slot, with Item present only when the
     * slot has a type.
     */
    public CompoundTag saveNBT(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Slots", storedItems.length);

        for (int i = 0; i < storedItems.length; i++) {
            CompoundTag slotTag = new CompoundTag();
            if (!storedItems[i].isEmpty()) {
                slotTag.put("Item", storedItems[i].saveOptional(lookup));
            }
            slotTag.putLong("Amount", amounts[i]);
            tag.put("Slot_" + i, slotTag);
        }
        return tag;
    }

    public void loadNBT(CompoundTag tag, HolderLookup.Provider lookup) {
        // Reads as many slots as this handler has and ignores the saved Slots value; a missing
        // entry reads as an empty compound, which gives EMPTY with amount 0.
        for (int i = 0; i < storedItems.length; i++) {
            CompoundTag slotTag = tag.getCompound("Slot_" + i);
            storedItems[i] = ItemStack.parseOptional(lookup, slotTag.getCompound("Item"));
            amounts[i] = slotTag.getLong("Amount");
        }
    }
}
