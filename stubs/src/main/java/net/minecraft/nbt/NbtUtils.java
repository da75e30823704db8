// Stand-in for Minecraft's NBT helpers, which cannot be downloaded here.
package net.minecraft.nbt;

public class NbtUtils {
    public static CompoundTag snbtToStructure(String text) {
        // Only parses; Minecraft also expands structure palettes.
        return TagParser.parseTag(text);
    }
}
