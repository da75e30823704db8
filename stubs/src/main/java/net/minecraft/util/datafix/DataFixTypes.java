// Stand-in for Minecraft's DataFixTypes, which cannot be downloaded here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL;
}
