package org.dorvovan.kingdoms.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A facility's menu: the facility's own slots first, then the player's inventory; a shift-click moves a stack from the
 * facility to the player, or from the player into the facility's input slots.
 */
public abstract class MachineMenu extends AbstractContainerMenu {
    /**
     * The 27 main slots plus the 9 hotbar slots that addPlayerSlots adds; they must be the menu's
     * last slots.
     */
    private static final int PLAYER_SLOTS = 36;

    protected MachineMenu(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    /** How many of the facility's first slots take a shift-clicked stack from the player. */
    protected abstract int inputSlots();

    /** The player's inventory with its top row at y = top and the hotbar below it, as the facility screens draw them. */
    protected void addPlayerSlots(Inventory inventory, int top) {
        for (int i = 0; i < 27; i++) {
            // Inventory indices 9..35 are the main rows; i = 10 is column 1, row 1, at x = 27 and
            // y = top + 18.
            addSlot(new Slot(inventory, i + 9, 9 + i % 9 * 18, top + i / 9 * 18));
        }
        for (int i = 0; i < 9; i++) {
            // Three 18-pixel rows take 54 pixels; the hotbar sits 4 pixels below them.
            addSlot(new Slot(inventory, i, 9 + i * 18, top + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        // Everything before the player's slots belongs to the facility.
        int own = slots.size() - PLAYER_SLOTS;
        ItemStack copy = stack.copy();
        // Facility to player fills from the end, so the hotbar first; player to facility targets
        // only the first inputSlots() slots.
        if (!(index < own ? moveItemStackTo(stack, own, slots.size(), true) : moveItemStackTo(stack, 0, inputSlots(), false))) {
            // Returning EMPTY ends the container's repeat of the shift-click when nothing moved.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            // An emptied stack is replaced with EMPTY rather than left as a zero-count stack.
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
