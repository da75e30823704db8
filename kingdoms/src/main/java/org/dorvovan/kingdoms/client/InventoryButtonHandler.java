/*
 * Adds a small button to the player's inventory screen on the client that opens the nation
 * dashboard. On each screen's post-init event, only an InventoryScreen gets a 20x20 button placed
 * just outside the left edge of its panel. Clicking the button replaces the current screen with a
 * new NationDashboardScreen. The button draws itself through GuiHelper.drawButton with a one-glyph
 * label and shows a tooltip while hovered.
 */
package org.dorvovan.kingdoms.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.dorvovan.kingdoms.client.gui.GuiHelper;
import org.dorvovan.kingdoms.client.gui.NationDashboardScreen;

/**
 * Adds a styled "Nation Dashboard" button to the player's inventory screen.
 */
@EventBusSubscriber(modid = "kingdoms", value = Dist.CLIENT)
public class InventoryButtonHandler {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Other screens return right away; the pattern binding gives access to the inventory's
        // panel origin.
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;

        // Offset of 22 is the 20 px button width plus a 2 px gap, so the button sits just left of
        // the panel; 12 px down from the panel's top.
        int x = screen.getGuiLeft() - 22;
        int y = screen.getGuiTop() + 12;

        // Registers the button as a child of the screen, so the screen renders it and routes
        // clicks to it.
        event.addListener(new KingdomsInventoryButton(x, y));
    }

    private static class KingdomsInventoryButton extends Button {

        KingdomsInventoryButton(int x, int y) {
            super(x, y, 20, 20,
                    Component.literal("Nation Dashboard"),
                    btn -> Minecraft.getInstance().setScreen(new NationDashboardScreen()),
                    Button.DEFAULT_NARRATION);
        }

        /**
         * Replaces the vanilla button look; enabled is always passed as true, and the glyph is
         * drawn instead of the button's message.
         */
        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = isHovered();

            GuiHelper.drawButton(graphics, Minecraft.getInstance().font,
                    getX(), getY(), getWidth(), getHeight(), "\u2694", hovered, true);

            if (hovered) {
                graphics.renderComponentTooltip(Minecraft.getInstance().font,
                        List.of(Component.literal("§bNation Dashboard")),
                        mouseX, mouseY);
            }
        }
    }
}
