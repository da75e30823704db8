/*
 * Full-width black bars at the top and bottom with a speaker name and a dialogue line between
 * them. show() fills static fields and starts a countdown. render(), registered above every other
 * GUI layer, spends that countdown each frame and derives both the bar height and the text
 * visibility from it.
 */
package org.dorvovan.kingdoms.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Client-side letterbox + centred dialogue text.
 * Bars fade in/out over FADE_TICKS. Auto-hides once DURATION_TICKS have passed.
 */
public class BossDialogueOverlay {
    private static final float BAR_HEIGHT_RATIO = 0.22f; // 22% top + bottom
    private static final float FADE_TICKS = 14f;
    private static final float DURATION_TICKS = 150f; // 7.5 seconds per line

    /**
     * Shared static state: show() sets it and render() counts it down, so only one line is
     * displayed at a time.
     */
    private static boolean active = false;
    private static float remaining = 0f;
    private static Component speaker = Component.empty();
    private static Component line = Component.empty();

    private BossDialogueOverlay() {}

    /**
     * Calling again while a line is showing replaces the text and restarts the full duration.
     */
    public static void show(Component speakerName, Component text) {
        speaker = speakerName;
        line = text;
        remaining = DURATION_TICKS;
        active = true;
    }

    public static void registerLayer(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "boss_dialogue"),
                BossDialogueOverlay::render
        );
    }

    public static void render(GuiGraphics gfx, DeltaTracker delta) {
        if (!active) return;
        // Decrements by real-time ticks passed since the last frame, so the countdown is paced per
        // rendered frame rather than per game tick.
        remaining -= delta.getRealtimeDeltaTicks();
        if (remaining <= 0) {
            active = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        int w = gfx.guiWidth();
        int h = gfx.guiHeight();
        float elapsed = DURATION_TICKS - remaining;
        float fadeIn = Math.min(1f, elapsed / FADE_TICKS);
        float fadeOut = Math.min(1f, remaining / FADE_TICKS);
        // The smaller of the two fades wins. For example, 7 ticks after show() alpha is 7/14 = 0.5
        // and the bars are at half height; the last 14 ticks shrink them back symmetrically.
        float alpha = Math.min(fadeIn, fadeOut);
        // At full alpha on a 240-pixel-tall GUI each bar is (int)(240 × 0.22) = 52 pixels.
        int bar = (int) (h * BAR_HEIGHT_RATIO * alpha);
        int color = 0xE6000000;
        gfx.fill(0, 0, w, bar, color);
        gfx.fill(0, h - bar, w, h, color);

        // Text waits until the bars are at least 60% grown, that is about 8.4 ticks into the
        // fade-in, and vanishes again when under 8.4 ticks remain.
        if (alpha < 0.6f) return;
        Font font = mc.font;
        // Vertical midpoint of the gap between the bars. The speaker name sits 22 pixels above the
        // dialogue line.
        int centerY = bar + (h - 2 * bar) / 2;
        gfx.drawCenteredString(font, speaker, w / 2, centerY - 22, 0xFFAAFF);
        gfx.drawCenteredString(font, line, w / 2, centerY, 0xFFFFFF);
    }
}
