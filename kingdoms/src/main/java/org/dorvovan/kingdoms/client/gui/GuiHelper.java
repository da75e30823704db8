package org.dorvovan.kingdoms.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Utility class for drawing styled GUI elements with a modern/industrial aesthetic.
 * Provides consistent color palette and reusable drawing methods.
 */
public class GuiHelper {

    // ===== Color Palette =====

    // Backgrounds — opaque dark slate for solid feel
    public static final int COLOR_BG_DARK      = 0xF008111D;
    /**
     * Alpha 0xF0 here and in COLOR_BG_DARK leaves panels slightly see-through. Cards use 0xFF and
     * are opaque.
     */
    public static final int COLOR_BG_PANEL     = 0xF0122030;
    public static final int COLOR_BG_CARD      = 0xFF17283A;

    // Borders
    public static final int COLOR_BORDER_PRIMARY   = 0xFF00AAFF;   // Electric blue
    public static final int COLOR_BORDER_SECONDARY = 0xFF00FFCC;   // Cyan
    /**
     * This is the only border color that is translucent (alpha 0x88).
     */
    public static final int COLOR_BORDER_DIM       = 0x8800AAFF;   // Dim blue

    // Accents / indicators
    public static final int COLOR_ACCENT_CYAN  = 0xFF00FFCC;
    public static final int COLOR_ACCENT_BLUE  = 0xFF00AAFF;
    public static final int COLOR_ACCENT_GOLD  = 0xFFFFAA00;
    public static final int COLOR_ACCENT_RED   = 0xFFFF4444;
    public static final int COLOR_ACCENT_GREEN = 0xFF00FF00;

    // Text
    public static final int COLOR_TEXT_WHITE   = 0xFFFFFFFF;
    public static final int COLOR_TEXT_LIGHT    = 0xFFCCCCCC;
    public static final int COLOR_TEXT_MUTED    = 0xFF888888;
    public static final int COLOR_TEXT_GREEN    = 0xFF00FF00;
    public static final int COLOR_TEXT_RED      = 0xFFFF4444;
    public static final int COLOR_TEXT_CYAN     = 0xFF00FFCC;
    public static final int COLOR_TEXT_GOLD     = 0xFFFFAA00;

    // Status
    public static final int COLOR_SUCCESS      = 0xFF00FF00;
    public static final int COLOR_DANGER       = 0xFFFF4444;
    public static final int COLOR_WARNING      = 0xFFFFAA00;

    // Buttons
    public static final int COLOR_BUTTON_BG       = 0xFF005588;
    public static final int COLOR_BUTTON_HOVER    = 0xFF00AAFF;

    // ===== Drawing Methods =====

    /**
     * Draw a styled header bar with a cyan indicator dot and gradient divider.
     */
    public static void drawHeader(GuiGraphics g, Font font, int x, int y, int width, String title) {
        // The header band covers rows y+1 to y+19. The 2-pixel gradient at y+18 overwrites its
        // last two rows, so the band has to be drawn first.
        g.fill(x + 1, y + 1, x + width - 1, y + 20, 0xFF0B1A2A);
        // Gradient divider under header
        drawHorizontalGradient(g, x + 1, y + 18, width - 2, 2,
                COLOR_ACCENT_CYAN, COLOR_ACCENT_BLUE);
        // Cyan indicator square
        g.fill(x + 8, y + 6, x + 12, y + 14, 0xFF000000);
        // This is drawn after the black 4x8 block and inset by 1 pixel on every side, which leaves
        // a 1-pixel black frame around a 2x6 cyan core.
        g.fill(x + 9, y + 7, x + 11, y + 13, COLOR_ACCENT_CYAN);
        // Title text
        g.drawString(font, Component.literal(title), x + 18, y + 6, COLOR_TEXT_WHITE);
    }

    /**
     * Draw a content panel with thin border and subtle top highlight.
     */
    public static void drawPanel(GuiGraphics g, int x, int y, int width, int height) {
        g.fill(x, y, x + width, y + height, COLOR_BG_PANEL);
        // The outline is drawn after the fill so the fill does not cover the border.
        g.renderOutline(x, y, width, height, COLOR_BORDER_DIM);
        // Subtle top-edge highlight
        g.fill(x + 1, y + 1, x + width - 1, y + 2, 0x2200CCFF);
    }

    /**
     * Draw a card with subtle fill, cyan-tinted border, and hover glow.
     */
    public static void drawCard(GuiGraphics g, int x, int y, int width, int height, boolean hovered) {
        int bgColor = hovered ? 0xFF1C334A : COLOR_BG_CARD;
        g.fill(x, y, x + width, y + height, bgColor);
        // Border
        int borderColor = hovered ? COLOR_BORDER_SECONDARY : 0xFF2D4661;
        g.renderOutline(x, y, width, height, borderColor);
        // Top highlight
        g.fill(x + 1, y + 1, x + width - 1, y + 2, 0x33FFFFFF);
        // Bottom shadow for depth
        if (hovered) {
            g.fill(x + 1, y + height - 1, x + width - 1, y + height, 0x3300FFCC);
        }
    }

    /**
     * Draw a progress bar with a solid fill and subtle top highlight.
     */
    public static void drawProgressBar(GuiGraphics g, int x, int y, int width, int height,
                                       float progress, int fillColor) {
        g.fill(x, y, x + width, y + height, 0xFF0A0F14);
        g.renderOutline(x, y, width, height, 0xFF1A2A3A);
        // The fill sits inside the 1-pixel outline, hence width - 2. Progress is clamped, so
        // values below 0 or above 1 draw an empty or full bar. For example, width 102 at 0.5 gives
        // 50 pixels.
        int fillWidth = (int)(Mth.clamp(progress, 0f, 1f) * (width - 2));
        // A zero-width fill is skipped, so an empty bar shows no highlight or shadow line.
        if (fillWidth > 0) {
            // Main fill
            g.fill(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, fillColor);
            // Top highlight line
            g.fill(x + 1, y + 1, x + 1 + fillWidth, y + 2, 0x55FFFFFF);
            // Bottom shadow line
            g.fill(x + 1, y + height - 2, x + 1 + fillWidth, y + height - 1, 0x22000000);
        }
    }

    /**
     * Draw a progress bar whose color is interpolated between two colors based on progress.
     */
    public static void drawProgressBarGradient(GuiGraphics g, int x, int y, int width, int height,
                                                float progress, int lowColor, int highColor) {
        // Progress is clamped here for the color and clamped again inside drawProgressBar for the
        // width.
        int color = interpolateColor(lowColor, highColor, Mth.clamp(progress, 0f, 1f));
        drawProgressBar(g, x, y, width, height, progress, color);
    }

    /**
     * Draw a stylized tab button with cyan underline indicator for active state.
     */
    public static void drawTabButton(GuiGraphics g, Font font, int x, int y, int width, int height,
                                     String label, boolean active) {
        if (active) {
            g.fill(x, y, x + width, y + height, 0xFF1A5272);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 2, 0xFF10273B);
            // Cyan underline indicator
            g.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, COLOR_ACCENT_CYAN);
            // The label is centred using its measured width and a 9-pixel line height. A label
            // wider than the button starts to the left of x.
            g.drawString(font, Component.literal(label), x + (width - font.width(label)) / 2,
                    y + (height - 9) / 2, COLOR_TEXT_WHITE);
        } else {
            g.fill(x, y, x + width, y + height, 0xFF101D2C);
            g.renderOutline(x, y, width, height, 0xFF2D4661);
            g.drawString(font, Component.literal(label), x + (width - font.width(label)) / 2,
                    y + (height - 9) / 2, COLOR_TEXT_LIGHT);
        }
    }

    /**
     * Check if the mouse is over a region.
     */
    public static boolean isHovered(int mx, int my, int x, int y, int width, int height) {
        // Right and bottom edges are exclusive, matching fill's end coordinates, so two touching
        // regions never both report a hover.
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    /**
     * Draw a button with hover glow and cyan text on inactive state.
     */
    public static void drawButton(GuiGraphics g, Font font, int x, int y, int width, int height,
                                  String label, boolean hovered, boolean enabled) {
        if (!enabled) {
            g.fill(x, y, x + width, y + height, 0xFF1A1A1A);
            g.renderOutline(x, y, width, height, 0xFF333333);
            g.drawString(font, Component.literal(label), x + (width - font.width(label)) / 2,
                    y + (height - 9) / 2, 0xFF666666);
        } else if (hovered) {
            // Hover glow — blue border with lighter fill
            g.fill(x, y, x + width, y + height, COLOR_BORDER_PRIMARY);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF006688);
            g.renderOutline(x, y, width, height, 0xFF00CCFF);
            // Top highlight
            g.fill(x + 1, y + 1, x + width - 1, y + 3, 0x55FFFFFF);
            g.drawString(font, Component.literal(label), x + (width - font.width(label)) / 2,
                    y + (height - 9) / 2, COLOR_TEXT_WHITE);
        } else {
            g.fill(x, y, x + width, y + height, COLOR_BUTTON_BG);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF003355);
            g.renderOutline(x, y, width, height, 0xFF0077AA);
            g.drawString(font, Component.literal(label), x + (width - font.width(label)) / 2,
                    y + (height - 9) / 2, COLOR_ACCENT_CYAN);
        }
    }

    /**
     * Draw a slot background — zinc-style with thin outline and inner shadow.
     */
    public static void drawSlot(GuiGraphics g, int x, int y) {
        // Slots are fixed at 18x18, the same pitch drawSlotGrid steps by, so neighbouring outlines
        // touch.
        g.fill(x, y, x + 18, y + 18, 0xFF0A0F14);
        g.renderOutline(x, y, 18, 18, 0xFF1A2A3A);
        // Top-left inner shadow
        g.fill(x + 1, y + 1, x + 17, y + 2, 0x22000000);
    }

    /**
     * Draw a grid of slot backgrounds.
     */
    public static void drawSlotGrid(GuiGraphics g, int x, int y, int cols, int rows) {
        // Zero or negative cols or rows draw nothing.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                drawSlot(g, x + col * 18, y + row * 18);
            }
        }
    }

    /**
     * Draw a status indicator — green if active, red if inactive.
     */
    public static void drawStatusDot(GuiGraphics g, int x, int y, boolean active) {
        int color = active ? COLOR_SUCCESS : COLOR_DANGER;
        // Outer dark ring
        g.fill(x, y, x + 8, y + 8, 0xFF000000);
        // Main color
        g.fill(x + 1, y + 1, x + 7, y + 7, color);
        // Bright center
        g.fill(x + 2, y + 2, x + 6, y + 6, active ? 0xFF66FF66 : 0xFFFF8888);
    }

    /**
     * Draw a section header with underline.
     */
    public static void drawSectionHeader(GuiGraphics g, Font font, int x, int y, int width, String title) {
        // Horizontal line
        g.fill(x, y, x + width, y + 1, COLOR_ACCENT_BLUE);
        // Title text below line
        g.drawString(font, Component.literal(title), x + 2, y + 3, COLOR_ACCENT_CYAN);
    }

    /**
     * Draw a section header with accent bar.
     */
    public static void drawSectionHeaderAccent(GuiGraphics g, Font font, int x, int y, int width, String title) {
        // Accent bar
        g.fill(x, y + 3, x + 3, y + 12, COLOR_ACCENT_CYAN);
        // Title text
        g.drawString(font, Component.literal(title), x + 7, y + 3, COLOR_TEXT_WHITE);
    }

    /**
     * Draw a labeled value row.
     */
    public static void drawLabeledValue(GuiGraphics g, Font font, int x, int y,
                                        String label, String value, int valueColor) {
        g.drawString(font, Component.literal(label), x, y, COLOR_TEXT_MUTED);
        // The value starts 4 pixels past the label's measured width.
        g.drawString(font, Component.literal(value), x + font.width(label) + 4, y, valueColor);
    }

    /**
     * Draw the main GUI background with a double border.
     */
    public static void drawBackground(GuiGraphics g, int x, int y, int width, int height) {
        // Base fill
        g.fill(x, y, x + width, y + height, COLOR_BG_DARK);

        // Outer border
        g.renderOutline(x, y, width, height, 0xFF28506D);

        // Second inner border
        g.renderOutline(x + 2, y + 2, width - 4, height - 4, 0x55213B52);

        // Subtle top-edge highlight across the whole panel
        g.fill(x + 1, y + 1, x + width - 1, y + 2, 0x5500CCFF);
    }

    /**
     * Draw a horizontal gradient from color1 to color2.
     */
    public static void drawHorizontalGradient(GuiGraphics g, int x, int y, int width, int height,
                                               int color1, int color2) {
        for (int i = 0; i < width; i++) {
            // t runs from 0 at the first column to 1 at the last, so both end colors appear
            // exactly. Width 5 gives t = 0, 0.25, 0.5, 0.75, 1.
            float t = (float) i / (width - 1);
            int color = interpolateColor(color1, color2, t);
            g.fill(x + i, y, x + i + 1, y + height, color);
        }
    }

    /**
     * Draw a vertical gradient from color1 (top) to color2 (bottom).
     */
    public static void drawVerticalGradient(GuiGraphics g, int x, int y, int width, int height,
                                             int color1, int color2) {
        for (int i = 0; i < height; i++) {
            // This uses the same stepping as the horizontal gradient, one row per iteration.
            float t = (float) i / (height - 1);
            int color = interpolateColor(color1, color2, t);
            g.fill(x, y + i, x + width, y + i + 1, color);
        }
    }

    /**
     * Draw a stat box with colored left accent border.
     */
    public static void drawStatBox(GuiGraphics g, Font font, int x, int y, int width, int height,
                                    String label, String value, int accentColor) {
        // Background
        g.fill(x, y, x + width, y + height, COLOR_BG_CARD);
        g.renderOutline(x, y, width, height, 0xFF2D4661);

        // Left accent bar
        g.fill(x, y, x + 3, y + height, accentColor);

        // Label and value
        g.drawString(font, Component.literal(label), x + 8, y + 4, COLOR_TEXT_MUTED);
        // The value is anchored 13 pixels above the bottom edge, so taller boxes open a gap
        // between label and value.
        g.drawString(font, Component.literal(value), x + 8, y + height - 13, COLOR_TEXT_WHITE);
    }

    /**
     * Draw an info box with a titled border and content lines.
     */
    public static void drawInfoBox(GuiGraphics g, Font font, int x, int y, int width,
                                    String title, List<Component> lines) {
        int lineHeight = 11;
        // Height is 22 pixels for the title and divider plus 11 per line. Three lines give 55; an
        // empty list gives 22.
        int boxHeight = 22 + (lines.size() * lineHeight);

        // Background with transparency
        g.fill(x, y, x + width, y + boxHeight, 0xEE0B1A2A);
        g.renderOutline(x, y, width, boxHeight, COLOR_BORDER_PRIMARY);

        // Title
        g.drawString(font, Component.literal(title), x + 6, y + 5, COLOR_ACCENT_CYAN);
        g.fill(x + 6, y + 15, x + width - 6, y + 16, 0xFF2D4661); // Divider

        // Lines
        int lineY = y + 19;
        for (Component line : lines) {
            g.drawString(font, line, x + 6, lineY, COLOR_TEXT_LIGHT);
            lineY += lineHeight;
        }
    }

    /**
     * Interpolate between two ARGB colors.
     */
    public static int interpolateColor(int color1, int color2, float t) {
        // Each channel is shifted down and masked to 0..255. The mask stops the sign extension of
        // an opaque alpha byte from leaking into the value.
        int a1 = (color1 >> 24) & 0xFF, r1 = (color1 >> 16) & 0xFF, gr1 = (color1 >> 8) & 0xFF, b1 = color1 & 0xFF;
        int a2 = (color2 >> 24) & 0xFF, r2 = (color2 >> 16) & 0xFF, gr2 = (color2 >> 8) & 0xFF, b2 = color2 & 0xFF;
        // t is expected in 0..1. Outside that range lerp extrapolates beyond 0..255, and the
        // packed result would spill into neighbouring channels. The cast truncates toward zero.
        int a = (int) Mth.lerp(t, a1, a2);
        int r = (int) Mth.lerp(t, r1, r2);
        int gr = (int) Mth.lerp(t, gr1, gr2);
        int b = (int) Mth.lerp(t, b1, b2);
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }

    /**
     * Truncate text to fit within maxWidth, appending "..." if needed.
     */
    public static String fitText(Font font, String text, int maxWidth) {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int end = text.length();
        // This drops one character at a time and re-measures with the ellipsis attached. If
        // nothing fits, end reaches 0 and only "..." is returned, even when that alone is wider
        // than maxWidth.
        while (end > 0 && font.width(text.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + ellipsis;
    }
}
