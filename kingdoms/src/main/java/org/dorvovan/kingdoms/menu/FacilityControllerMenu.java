/*
 * Menu that looks up the block entity at the given position and lays out slots by its kind. A
 * supply depot gets nine item-handler slots, a factory that is not a command center gets scrap,
 * fragment and output slots, and anything else gets none. The player inventory always follows at y
 * 277, and inputSlots tells MachineMenu how many leading slots accept shift-clicks.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.init.ModMenus;

/**
 * Dashboard menu of the command center, the supply depot and the factories: the facility's slots where
 * FacilityControllerScreen draws them, then the player's inventory.
 */
public class FacilityControllerMenu extends MachineMenu {
    private final BlockPos blockPos;
    private final BlockEntity blockEntity;
    private final int inputSlots;

    public FacilityControllerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // The client constructor reads only a block position from the buffer, so the opening side
        // must write that position first.
        this(containerId, inventory, buffer.readBlockPos());
    }

    public FacilityControllerMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.FACILITY_CONTROLLER_MENU.get(), containerId);
        this.blockPos = pos;
        this.blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof SupplyDepotBlockEntity depot) {
            // The nine slots form one row 18 pixels apart at y 209: slot 0 sits at x 50 and slot 8
            // at x 50 + 8 * 18 = 194.
            for (int i = 0; i < 9; i++) {
                addSlot(new SlotItemHandler(depot.getItemHandler(), i, 50 + i * 18, 209));
            }
            inputSlots = 9;
        } else if (blockEntity instanceof BaseFactoryBlockEntity factory && !(blockEntity instanceof CommandCenterBlockEntity)) {
            IItemHandler handler = factory.getItemHandler();
            addSlot(new SlotItemHandler(handler, BaseFactoryBlockEntity.SCRAP_INPUT_SLOT, 155, 209));
            addSlot(new SlotItemHandler(handler, BaseFactoryBlockEntity.FRAGMENT_INPUT_SLOT, 177, 209));
            addSlot(new SlotItemHandler(handler, BaseFactoryBlockEntity.OUTPUT_SLOT, 221, 209));
            // The count is two although three slots were added, so shift-clicks from the player
            // reach scrap and fragment but never the output slot.
            inputSlots = 2;
        } else {
            inputSlots = 0;
        }
        addPlayerSlots(inventory, 277);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public boolean stillValid(Player player) {
        // A missing block entity makes the menu invalid at once; otherwise the usual presence and
        // distance check decides.
        return blockEntity != null && Container.stillValidBlockEntity(blockEntity, player);
    }

    @Override
    protected int inputSlots() {
        return inputSlots;
    }
}
