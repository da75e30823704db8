// Stand-in for Minecraft's ItemLike, which cannot be downloaded here.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
