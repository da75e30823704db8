/*
 * Menu for an industrial machine. It has one input slot and one output slot, the player inventory
 * from y 85, and the block entity's data accessor registered as data slots. The progress and
 * active getters read those slots by index.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.dorvovan.kingdoms.block.entity.IndustrialMachineBlockEntity;
import org.dorvovan.kingdoms.init.ModMenus;

public class IndustrialMachineMenu extends MachineMenu {
    private final IndustrialMachineBlockEntity blockEntity;
    private final ContainerData data;

    public IndustrialMachineMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.INDUSTRIAL_MACHINE_MENU.get(), containerId);
        // The block at pos must hold an IndustrialMachineBlockEntity, since the cast and the next
        // line's call both depend on it.
        this.blockEntity = (IndustrialMachineBlockEntity) inventory.player.level().getBlockEntity(pos);
        this.data = blockEntity.getDataAccessor();
        addSlot(new SlotItemHandler(blockEntity.getItemHandler(), IndustrialMachineBlockEntity.INPUT_SLOT, 57, 36));
        addSlot(new SlotItemHandler(blockEntity.getItemHandler(), IndustrialMachineBlockEntity.OUTPUT_SLOT, 117, 36));
        addPlayerSlots(inventory, 85);
        // Data slots are registered after the item slots: index 0 carries progress and index 1 the
        // active flag.
        addDataSlots(data);
    }

    // Energy reaches 100,000 FE, past a 16-bit data slot: read from the block entity, which its block updates sync.
    public int getEnergy() {
        return blockEntity.getEnergyStored();
    }

    public int getEnergyCapacity() {
        return blockEntity.getEnergyCapacity();
    }

    public boolean isActive() {
        // Any nonzero value counts as active.
        return data.get(1) != 0;
    }

    /** Progress scaled to 0..10000. */
    public int getProgress() {
        // At half progress this reads 5000.
        return data.get(0);
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(blockEntity, player);
    }

    @Override
    protected int inputSlots() {
        // Shift-clicks from the player target slot 0 only, so the output slot never takes them.
        return 1;
    }
}
