// Stand-in for Minecraft's Position, which cannot be downloaded here.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
