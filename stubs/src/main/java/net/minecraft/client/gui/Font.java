// Stand-in for Minecraft's Font (every character 6 px wide, lines 9 px high), which cannot be downloaded here.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        String plain = text.replaceAll("§.", "");
        return plain.codePointCount(0, plain.length()) * 6;
    }
}
