// Stand-in for Minecraft's EquipmentSlot, which cannot be downloaded here.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * Hands only; Minecraft also has the armor and body slots.
     */
    MAINHAND, OFFHAND
}
