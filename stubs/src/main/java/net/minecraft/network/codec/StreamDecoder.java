// Stand-in for Minecraft's stream decoder (Minecraft), which cannot be downloaded here.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
