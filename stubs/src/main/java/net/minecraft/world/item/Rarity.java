// Stand-in for Minecraft's Rarity, which cannot be downloaded here.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
