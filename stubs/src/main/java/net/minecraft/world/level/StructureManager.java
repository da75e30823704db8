// Stand-in for Minecraft's StructureManager (the level's view of placed structures), which cannot be downloaded here.
package net.minecraft.world.level;

public class StructureManager {
}
