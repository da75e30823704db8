// Stand-in for Minecraft's GuiGraphics: records what is drawn (text, items, fills) at absolute gui positions instead of painting.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    /** A drawn string, or an item / bar shown as "[...]" (not clickable), at absolute gui coordinates. */
    public record Drawn(int x, int y, int width, String text, int color, boolean mark) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();
    public final List<String> tooltip = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;
    private int[] scissor;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        String s = text.getString().replaceAll("§.", "");
        int w = font.width(s);
        record(x, y, w, s, color, false);
        return x + w + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    /** Items show as "[count x name]". */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record(x, y, 16, "[" + stack.getCount() + " x " + stack.getHoverName().getString() + "]", 0, true);
        }
    }

    /** A drawn thing that is not text, shown as "[text]" when the screen is printed. */
    public void mark(int x, int y, int width, String text) {
        record(x, y, width, "[" + text + "]", 0, true);
    }

    private void record(int x, int y, int w, String s, int color, boolean mark) {
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        int ax = Math.round(p.x), ay = Math.round(p.y);
        // A string partly inside the scissor is kept whole; Minecraft clips it to the rectangle
        // instead.
        if (s.isEmpty() || scissor != null && (ax + w <= scissor[0] || ax >= scissor[2] || ay + 9 <= scissor[1] || ay >= scissor[3])) {
            return;
        }
        drawn.add(new Drawn(ax, ay, w, s, color, mark));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector3f a = pose.last().pose().transformPosition(Math.min(x0, x1), Math.min(y0, y1), 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(Math.max(x0, x1), Math.max(y0, y1), 0, new Vector3f());
        fills.add(new int[]{Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color});
    }

    /**
     * Records only colorFrom as a flat fill; Minecraft draws a vertical gradient from colorFrom at
     * the top to colorTo at the bottom.
     */
    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        fill(x0, y0, x1, y1, colorFrom);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector3f a = pose.last().pose().transformPosition(x0, y0, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        // Replaces any earlier scissor, and disableScissor clears clipping entirely; Minecraft
        // pushes onto a stack, intersects with the enclosing scissor, and restores that outer one
        // when disabled.
        scissor = new int[]{Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)};
    }

    public void disableScissor() {
        scissor = null;
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        // Records only the item's name; Minecraft shows the item's full tooltip lines.
        renderComponentTooltip(font, List.of(stack.getHoverName()), x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) {
            tooltip.add(line.getString().replaceAll("§.", ""));
        }
    }

    /** What was drawn, top to bottom: one line per row (strings less than 5 px apart vertically), left to right, joined by " | ". */
    public List<String> lines() {
        List<Drawn> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparingInt(Drawn::y).thenComparingInt(Drawn::x));
        List<String> lines = new ArrayList<>();
        List<Drawn> row = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Drawn d : sorted) {
            if (!seen.add(d.x() + "," + d.y() + "," + d.text())) {
                continue;
            }
            if (!row.isEmpty() && d.y() - row.get(0).y() > 4) {
                lines.add(join(row));
                row.clear();
            }
            row.add(d);
        }
        if (!row.isEmpty()) {
            lines.add(join(row));
        }
        return lines;
    }

    private static String join(List<Drawn> row) {
        row.sort(Comparator.comparingInt(Drawn::x));
        return String.join(" | ", row.stream().map(Drawn::text).toList());
    }

    /** The first string in reading order equal to text (ignoring case), else the first containing it, else the first such mark (e.g. an item); null when none. */
    public Drawn find(String text) {
        List<Drawn> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparing(Drawn::mark).thenComparingInt(Drawn::y).thenComparingInt(Drawn::x));
        String t = text.toLowerCase();
        return sorted.stream().filter(d -> !d.mark() && d.text().trim().equalsIgnoreCase(text.trim())).findFirst()
                .orElse(sorted.stream().filter(d -> d.text().toLowerCase().contains(t)).findFirst().orElse(null));
    }
}
