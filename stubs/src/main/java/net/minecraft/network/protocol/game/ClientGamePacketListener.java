// Stand-in for Minecraft's ClientGamePacketListener, which cannot be downloaded here.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
