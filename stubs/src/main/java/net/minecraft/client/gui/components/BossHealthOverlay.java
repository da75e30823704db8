// Stand-in for Minecraft's BossHealthOverlay: the boss bars the local player was added to, name above a 182 px bar.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerBossEvent;
import standin.ClientConsole;

public class BossHealthOverlay {
    public static void render(GuiGraphics graphics) {
        int y = 12;
        for (ServerBossEvent event : ClientConsole.bossBars()) {
            int x = graphics.guiWidth() / 2 - 91;
            // Plain fills stand in for Minecraft's coloured bar sprites; the bar colour appears
            // only in the mark's text.
            graphics.fill(x, y, x + 182, y + 5, 0xFF000000);
            graphics.fill(x, y, x + (int) (event.getProgress() * 183.0F), y + 5, 0xFFFFFFFF);
            graphics.mark(x, y, 182, "boss bar " + Math.round(event.getProgress() * 100) + "% " + event.getColor().name().toLowerCase());
            graphics.drawCenteredString(Minecraft.getInstance().font, event.getName(), graphics.guiWidth() / 2, y - 9, 0xFFFFFF);
            y += 19;
            if (y >= graphics.guiHeight() / 3) {
                break;
            }
        }
    }
}
