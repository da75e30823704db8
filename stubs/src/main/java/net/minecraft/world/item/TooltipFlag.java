// Stand-in for Minecraft's TooltipFlag, which cannot be downloaded here.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
