/*
 * Slotless menu that carries a StrategicMapSnapshot to the map screen: the buffer constructor
 * rebuilds the snapshot on the client, the server passes it in directly, and the menu stays open
 * only near the command center that snapshot records.
 */
package org.dorvovan.kingdoms.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.dorvovan.kingdoms.init.ModMenus;
import org.dorvovan.kingdoms.nation.StrategicMapSnapshot;

public class StrategicMapMenu extends AbstractContainerMenu {
    private final StrategicMapSnapshot snapshot;

    public StrategicMapMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, StrategicMapSnapshot.read(buffer));
    }

    public StrategicMapMenu(int containerId, Inventory inventory, StrategicMapSnapshot snapshot) {
        super(ModMenus.STRATEGIC_MAP_MENU.get(), containerId);
        this.snapshot = snapshot;
    }

    public StrategicMapSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public boolean stillValid(Player player) {
        // The check uses the snapshot's fixed position and is strict, so a player exactly 16
        // blocks away counts as out of range.
        return player.blockPosition().closerThan(snapshot.commandCenterPos(), 16.0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
