// Stand-in for Minecraft's stream encoder (Minecraft), which cannot be downloaded here.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
