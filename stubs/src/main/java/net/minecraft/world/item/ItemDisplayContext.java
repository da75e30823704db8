// Stand-in for Minecraft's ItemDisplayContext, which cannot be downloaded here.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_RIGHT_HAND
}
