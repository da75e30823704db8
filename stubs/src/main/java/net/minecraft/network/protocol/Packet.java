// Stand-in for Minecraft's Packet, which cannot be downloaded here.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
