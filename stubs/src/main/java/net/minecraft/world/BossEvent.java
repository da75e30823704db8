// Stand-in for Minecraft's BossEvent (a boss bar), which cannot be downloaded here.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;
    protected BossEvent.BossBarColor color;

    /**
     * The overlay argument is not stored in this stub, unlike the game's BossEvent.
     */
    protected BossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public BossEvent.BossBarColor getColor() {
        return color;
    }

    public void setColor(BossEvent.BossBarColor color) {
        this.color = color;
    }

    public enum BossBarColor {
        PURPLE, RED, YELLOW;
    }

    public enum BossBarOverlay {
        PROGRESS;
    }
}
