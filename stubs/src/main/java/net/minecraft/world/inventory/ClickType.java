// Stand-in for Minecraft's ClickType, which cannot be downloaded here.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
