package org.dorvovan.kingdoms.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.init.ModMenus;
import org.dorvovan.kingdoms.item.SchematicItem;

public class SchematicProjectorMenu extends AbstractContainerMenu {
    private final SchematicProjectorBlockEntity blockEntity;
    // 0: completion %, 1: valid, 2: incorrect, 3: required, 4: integrity % (SchematicProjectorBlockEntity.updateDataAccessor)
    private final ContainerData data;

    public SchematicProjectorMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.SCHEMATIC_PROJECTOR_MENU.get(), containerId);
        this.blockEntity = (SchematicProjectorBlockEntity) inventory.player.level().getBlockEntity(pos);
        this.data = blockEntity.getDataAccessor();
        addSlot(new Slot(blockEntity, 0, 81, 36) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SchematicItem;
            }
        });
        for (int i = 0; i < 27; i++) {
            addSlot(new Slot(inventory, i + 9, 9 + i % 9 * 18, 185 + i / 9 * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 9 + i * 18, 243));
        }
        addDataSlots(data);
    }

    public int getCompletionPercentage() {
        return data.get(0);
    }

    public int getPlacedValidBlocks() {
        return data.get(1);
    }

    public int getIncorrectBlocks() {
        return data.get(2);
    }

    public int getTotalRequiredBlocks() {
        return data.get(3);
    }

    public int getStructuralIntegrityPercentage() {
        return data.get(4);
    }

    @Override
    public boolean stillValid(Player player) {
        return blockEntity.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack copy = stack.copy();
        if (!(index < 1 ? moveItemStackTo(stack, 1, slots.size(), true) : moveItemStackTo(stack, 0, 1, false))) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
