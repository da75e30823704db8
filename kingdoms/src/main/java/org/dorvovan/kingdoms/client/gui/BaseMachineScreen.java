package org.dorvovan.kingdoms.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Shared frame of the machine screens: size, the player inventory label and slot backgrounds, item tooltips,
 * and a one-line usage hint under the panel. Subclasses draw the panel itself in renderBg.
 */
public abstract class BaseMachineScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    // Default frame: the machine panel down to y=160, the player inventory from y=185 (RecyclerMenu, SchematicProjectorMenu).
    private static final int DEFAULT_WIDTH = 176;
    /**
     * Covers the panel and the player inventory, so the hint text lands below the whole frame.
     */
    private static final int DEFAULT_HEIGHT = 266;

    /**
     * An empty hint draws nothing.
     */
    private String hint = "";

    public BaseMachineScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public BaseMachineScreen(T menu, Inventory playerInventory, Component title, int width, int height) {
        super(menu, playerInventory, title);
        this.imageWidth = width;
        this.imageHeight = height;
        // Label 94 pixels above the bottom: 266 - 94 = 172 in the default frame.
        this.inventoryLabelY = height - 94;
    }

    protected void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The hint is drawn after super.render so it sits over the screen, outside the image area
        // at imageHeight + 4.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (!hint.isEmpty()) {
            graphics.drawCenteredString(font, Component.literal(hint), leftPos + imageWidth / 2, topPos + imageHeight + 4,
                    GuiHelper.COLOR_TEXT_MUTED);
        }
        // Tooltips are drawn last so the hint never covers them.
        renderTooltip(graphics, mouseX, mouseY);
    }

    // The title is drawn by each screen's header; only the inventory label is left here.
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GuiHelper.COLOR_TEXT_LIGHT, false);
    }

    /** Slot backgrounds under the menu's player inventory and hotbar slots. */
    protected void drawPlayerInventorySlots(GuiGraphics graphics) {
        for (Slot slot : menu.slots) {
            // Only slots backed by the player's Inventory get a background; each machine screen
            // draws its own machine slots. Each one is set one pixel up and left of the slot's
            // item position.
            if (slot.container instanceof Inventory) {
                GuiHelper.drawSlot(graphics, leftPos + slot.x - 1, topPos + slot.y - 1);
            }
        }
    }
}
