/*
 * Schematic projector menu. It has one slot that accepts only SchematicItem stacks, the player
 * inventory from y 185, and five build values read by index from data slots. Validity is left to
 * the block entity's own stillValid.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.init.ModMenus;
import org.dorvovan.kingdoms.item.SchematicItem;

public class SchematicProjectorMenu extends MachineMenu {
    private final SchematicProjectorBlockEntity blockEntity;
    // 0: completion %, 1: valid, 2: incorrect, 3: required, 4: integrity % (SchematicProjectorBlockEntity.updateDataAccessor)
    private final ContainerData data;

    public SchematicProjectorMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.SCHEMATIC_PROJECTOR_MENU.get(), containerId);
        this.blockEntity = (SchematicProjectorBlockEntity) inventory.player.level().getBlockEntity(pos);
        this.data = blockEntity.getDataAccessor();
        // This slot is container slot 0 of the block entity. moveItemStackTo also checks mayPlace
        // on shift-click, so non-schematic items stay with the player.
        addSlot(new Slot(blockEntity, 0, 81, 36) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SchematicItem;
            }
        });
        addPlayerSlots(inventory, 185);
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
    protected int inputSlots() {
        // Shift-clicks from the player target slot 0 only, where mayPlace filters them.
        return 1;
    }
}
