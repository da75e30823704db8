/*
 * Recycler menu. It has nine input slots in a 3 by 3 grid on the left, nine output slots in a 3 by
 * 3 grid from x 90 that refuse placement, then the player inventory from y 185. The recycler's
 * four data values travel as data slots, and the getters read them by index.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.block.entity.RecyclerBlockEntity;
import org.dorvovan.kingdoms.init.ModMenus;

public class RecyclerMenu extends MachineMenu {
    private final RecyclerBlockEntity blockEntity;
    // 0: progress 0..100, 1: processing, 2: powered, 3: energy (RecyclerBlockEntity.updateDataAccessor)
    private final ContainerData data;

    public RecyclerMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.RECYCLER_MENU.get(), containerId);
        this.blockEntity = (RecyclerBlockEntity) inventory.player.level().getBlockEntity(pos);
        this.data = blockEntity.getDataAccessor();
        for (int i = 0; i < 9; i++) {
            // Slot i sits at column i % 3 and row i / 3: slot 5 goes to x 9 + 2 * 18 = 45, y 37 +
            // 1 * 18 = 55.
            addSlot(new Slot(blockEntity, i, 9 + i % 3 * 18, 37 + i / 3 * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(blockEntity, 9 + i, 90 + i % 3 * 18, 37 + i / 3 * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Items can only be taken out of the outputs, and shift-clicks skip them too
                    // because inputSlots covers just the first nine slots.
                    return false;
                }
            });
        }
        addPlayerSlots(inventory, 185);
        addDataSlots(data);
    }

    public int getEnergyStored() {
        return data.get(3);
    }

    public float getProcessingProgress() {
        // A percentage becomes a fraction: 75 gives 0.75.
        return data.get(0) / 100.0f;
    }

    public int getProgressPercentage() {
        return data.get(0);
    }

    public boolean isProcessing() {
        return data.get(1) != 0;
    }

    public boolean isPowered() {
        return data.get(2) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(blockEntity, player);
    }

    @Override
    protected int inputSlots() {
        return 9;
    }
}
