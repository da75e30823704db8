// Stand-in for Minecraft's Abilities, which cannot be downloaded here.
package net.minecraft.world.entity.player;

public class Abilities {
    // creative: blocks and items are not used up, the player takes no damage
    public boolean instabuild;
}
