// Stand-in for Minecraft's text style (Minecraft), which cannot be downloaded here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, 0);

    final TextColor color;
    final int formats; // one bit per ChatFormatting ordinal (BOLD, ITALIC, ...)

    Style(TextColor color, int formats) {
        this.color = color;
        this.formats = formats;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return (formats & 1 << ChatFormatting.BOLD.ordinal()) != 0;
    }

    public Style withColor(TextColor color) {
        return new Style(color, formats);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format == null || format.getColor() == null ? null : TextColor.fromRgb(format.getColor()));
    }

    public Style withBold(Boolean bold) {
        int bit = 1 << ChatFormatting.BOLD.ordinal();
        // Null clears the bit. In Minecraft a null bold means unset and is taken from the parent
        // style.
        return new Style(color, Boolean.TRUE.equals(bold) ? formats | bit : formats & ~bit);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        return format.isColor() ? withColor(format) : new Style(color, formats | 1 << format.ordinal());
    }
}
