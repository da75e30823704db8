// Stand-in for Minecraft's RecipeType, which cannot be downloaded here.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
}
