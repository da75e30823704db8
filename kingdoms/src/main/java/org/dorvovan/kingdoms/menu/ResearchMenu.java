/*
 * Research lab menu. Each slot of the lab's item handler becomes a LargeStackSlot parked off
 * screen, seen through a container view that marks the block entity changed, and the player
 * inventory follows at y 279. Lab slots are filled by shift-click, which inserts through the
 * handler's insertIntoAnySlot.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.handlers.ResearchMachineItemHandler;
import org.dorvovan.kingdoms.init.ModMenus;

public class ResearchMenu extends MachineMenu {
    // ResearchScreen draws only the player's slots; the lab's material slots sit off screen and fill by shift-click.
    private static final int HIDDEN = -10000;

    private final ResearchLaboratoryBlockEntity blockEntity;
    private final int labSlots;

    public ResearchMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.RESEARCH_MENU.get(), containerId);
        this.blockEntity = (ResearchLaboratoryBlockEntity) inventory.player.level().getBlockEntity(pos);
        ResearchMachineItemHandler handler = blockEntity.getInventory();
        Container view = LargeStackSlot.containerView(handler, blockEntity::setChanged);
        // The count is read once, so the slot loop, inputSlots and the lab/player split in
        // quickMoveStack all use the same boundary.
        this.labSlots = handler.getSlots();
        for (int i = 0; i < labSlots; i++) {
            addSlot(new LargeStackSlot(view, handler, i, HIDDEN, HIDDEN));
        }
        addPlayerSlots(inventory, 279);
    }

    public ResearchLaboratoryBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(blockEntity, player);
    }

    @Override
    protected int inputSlots() {
        return labSlots;
    }

    // A lab slot hands out a copy of what it stores, so moves go through the handler rather than the slot's stack.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        int count = stack.getCount();
        if (index < labSlots) {
            // Lab to player: the stack moves into the player slots, last slot first, then the lab
            // slot removes exactly what left it; 64 before and 14 after means remove(50).
            moveItemStackTo(stack, labSlots, slots.size(), true);
            slot.remove(count - stack.getCount());
        } else if (!stack.isEmpty()) {
            // Player to lab: the handler receives a copy with simulate false, so the insert takes
            // effect, and the player's stack shrinks to the leftover the handler returns.
            stack.setCount(blockEntity.getInventory().insertIntoAnySlot(stack.copy(), false).getCount());
        }
        slot.setChanged();
        blockEntity.setChanged();
        // Returning EMPTY ends the container's repeat of the shift-click after a single pass.
        return ItemStack.EMPTY;
    }
}
