/*
 * Empties each slot of an item handler into item entities spawned at the centre of the given
 * block. It does nothing when the level is missing or client-side.
 */
package org.dorvovan.kingdoms.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class InventoryDropHelper {
    private InventoryDropHelper() {}

    public static void dropHandler(Level level, BlockPos pos, IItemHandler handler) {
        if (level == null || level.isClientSide()) return;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // The extraction is real, not simulated, and asks for the slot's whole current count,
            // so the items leave the handler before they are spawned.
            ItemStack stack = handler.extractItem(slot, handler.getStackInSlot(slot).getCount(), false);
            if (stack.isEmpty()) continue;
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }
}
