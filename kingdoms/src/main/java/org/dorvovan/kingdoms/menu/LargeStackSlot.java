/*
 * Adapts a LargeStackItemHandler to vanilla menu slots so one slot can hold more than a normal
 * stack. LargeStackSlot reads and writes the handler directly at its own index, while the nested
 * HandlerContainer exposes the same handler as a Container whose setChanged runs a caller-supplied
 * callback. Every slot forwards setChanged to its container, so slots built over the view from
 * containerView make each slot change reach that callback.
 */
package org.dorvovan.kingdoms.menu;

import java.util.Objects;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.handlers.LargeStackItemHandler;

public class LargeStackSlot extends Slot {
    private final LargeStackItemHandler handler;
    private final int slotIndex;

    public LargeStackSlot(Container container, LargeStackItemHandler handler, int slotIndex, int x, int y) {
        super(Objects.requireNonNull(container, "large-stack container"), slotIndex, x, y);
        this.handler = handler;
        this.slotIndex = slotIndex;
    }

    /**
     * The returned view can be passed to the constructor so slot changes reach onChanged; both
     * arguments are rejected when null.
     */
    public static Container containerView(LargeStackItemHandler handler, Runnable onChanged) {
        return new HandlerContainer(handler, onChanged);
    }

    @Override
    public boolean hasItem() {
        // Occupancy comes from the stored type rather than from the stack that getItem returns.
        return !handler.getStoredType(slotIndex).isEmpty();
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(slotIndex);
    }

    @Override
    public void set(ItemStack stack) {
        // Replacing first empties the slot completely, then inserts the new stack; on a partial
        // insert the caller's stack is shrunk to the accepted amount, e.g. inserting 100 with 30
        // rejected leaves the stack at 70.
        if (stack.isEmpty()) {
            handler.extractItem(slotIndex, Integer.MAX_VALUE, false);
        } else {
            handler.extractItem(slotIndex, Integer.MAX_VALUE, false);
            ItemStack remainder = handler.insertItem(slotIndex, stack, false);
            if (!remainder.isEmpty()) {
                stack.setCount(stack.getCount() - remainder.getCount());
            }
        }
        setChanged();
    }

    @Override
    public void setChanged() {
        container.setChanged();
    }

    @Override
    public int getMaxStackSize() {
        // The capacity is clamped before the int cast, so a capacity above Integer.MAX_VALUE
        // reports as 2147483647 instead of wrapping.
        return (int) Math.min(handler.getCapacity(slotIndex), Integer.MAX_VALUE);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The per-stack limit ignores the stack, so every item type gets the handler's slot
        // capacity.
        return getMaxStackSize();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return handler.isItemValid(slotIndex, stack);
    }

    @Override
    public ItemStack remove(int amount) {
        return handler.extractItem(slotIndex, amount, false);
    }

    @Override
    public boolean allowModification(Player player) {
        return true;
    }

    @Override
    public boolean isSameInventory(Slot other) {
        // Slots count as one inventory only when they wrap the identical handler object, compared
        // by reference.
        return other instanceof LargeStackSlot ls && ls.handler == handler;
    }

    private static final class HandlerContainer implements Container {
        private final LargeStackItemHandler handler;
        private final Runnable onChanged;

        private HandlerContainer(LargeStackItemHandler handler, Runnable onChanged) {
            this.handler = Objects.requireNonNull(handler, "large-stack handler");
            this.onChanged = Objects.requireNonNull(onChanged, "change callback");
        }

        @Override
        public int getContainerSize() {
            return handler.getSlots();
        }

        @Override
        public boolean isEmpty() {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                if (!handler.getStoredType(slot).isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            return handler.getStackInSlot(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // The callback runs only when something was actually removed; removeItemNoUpdate below
            // never runs it.
            ItemStack removed = handler.extractItem(slot, amount, false);
            if (!removed.isEmpty()) {
                setChanged();
            }
            return removed;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return handler.extractItem(slot, Integer.MAX_VALUE, false);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Setting empties the slot first, so passing an empty stack clears it; the callback
            // runs either way.
            handler.extractItem(slot, Integer.MAX_VALUE, false);
            if (!stack.isEmpty()) {
                handler.insertItem(slot, stack, false);
            }
            setChanged();
        }

        @Override
        public int getMaxStackSize() {
            // The container-wide limit is the largest int; per-slot limits come from the handler
            // through LargeStackSlot.getMaxStackSize.
            return Integer.MAX_VALUE;
        }

        @Override
        public void setChanged() {
            onChanged.run();
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return handler.isItemValid(slot, stack);
        }

        @Override
        public void clearContent() {
            // Every slot is emptied before the callback runs once at the end.
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                handler.extractItem(slot, Integer.MAX_VALUE, false);
            }
            setChanged();
        }

    }
}
