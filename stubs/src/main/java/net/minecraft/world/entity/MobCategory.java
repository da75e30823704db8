// Stand-in for Minecraft's MobCategory, which cannot be downloaded here.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, MISC
}
