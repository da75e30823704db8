// Stand-in for Minecraft's ParticleOptions, which cannot be downloaded here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
