// Stand-in for Minecraft's SimpleParticleType, which cannot be downloaded here.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
