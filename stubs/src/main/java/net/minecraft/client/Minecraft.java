// Stand-in for Minecraft's Minecraft (the client: player, level view, open screen), which cannot be downloaded here.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import standin.Log;

public class Minecraft {
    /** The scaled gui size screens and the HUD are laid out in. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public long frameTimeNs;
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public long getFrameTimeNs() {
        return frameTimeNs;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        String name = player.getGameProfile().getName();
        if (screen != null) {
            Log.out("[" + name + " screen open] " + describe(screen));
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        } else if (old != null) {
            Log.out("[" + name + " screen closed] " + describe(old));
        }
    }

    /** "Title (ScreenClass)", for the console. */
    public static String describe(Screen screen) {
        return (screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")").strip();
    }
}
