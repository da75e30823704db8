/*
 * Renders the recycler's container screen, with a 3x3 input grid on the left, a vertical
 * processing gauge in the middle and a 3x3 output grid on the right. Below these sit two stat
 * boxes for power and recycling state, then an energy gauge with a centred text readout, then the
 * player inventory. Every value comes from the menu each frame, and the energy fraction is
 * computed against the fixed MAX_ENERGY constant. render draws the base screen first and overlays
 * an energy info box when the cursor is over the gauge.
 */
package org.dorvovan.kingdoms.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.dorvovan.kingdoms.menu.RecyclerMenu;

/**
 * Screen for the Recycler machine.
 * Left: Input slots, Center: Processing indicator, Right: Output slots,
 * Bottom: Energy bar, Below player GUI: Player inventory.
 */
public class RecyclerScreen extends BaseMachineScreen<RecyclerMenu> {

    // Input slots: 3x3 starting at x=8, y=36
    private static final int INPUT_X = 8;
    /**
     * The 3x3 grid of 18 px slots spans 54 px, covering x 8 to 62.
     */
    private static final int INPUT_Y = 36;

    // Output slots: 3x3 starting at x=89, y=36
    private static final int OUTPUT_X = 89;
    /**
     * The output grid starts at 89, which leaves the gap from 62 to 89 for the 12 px processing
     * gauge at x 69.
     */
    private static final int OUTPUT_Y = 36;

    /**
     * Gauge fill, gauge text and tooltip all divide by or show this fixed value rather than a
     * capacity reported by the menu.
     */
    private static final int MAX_ENERGY = 10000;

    public RecyclerScreen(RecyclerMenu menu, Inventory playerInventory, Component title) {
        // No width or height is passed, so the screen keeps the base screen's default size.
        super(menu, playerInventory, title);
        setHint("Feed materials into input, supply FE power, and collect scrap from output.");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);

        // Energy bar tooltip
        int energyY = topPos + 150;
        // topPos + 150 must equal renderBg's energyY (statY + 54 = 96 + 54) for the tooltip area
        // to line up with the gauge.
        if (GuiHelper.isHovered(mouseX, mouseY, leftPos + 8, energyY, imageWidth - 16, 10)) {
            GuiHelper.drawInfoBox(graphics, font, mouseX + 8, mouseY - 40, 120, "Energy", List.of(
                    Component.literal("Stored: " + menu.getEnergyStored() + " FE"),
                    Component.literal("Capacity: " + MAX_ENERGY + " FE"),
                    Component.literal("Rate: 100 FE/tick")));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // Main background
        GuiHelper.drawBackground(graphics, x, y, imageWidth, imageHeight);

        // Header
        GuiHelper.drawHeader(graphics, font, x, y, imageWidth, "RECYCLER");

        // Content panel
        int contentBottom = 160;
        // Panel height is 160 - 24 = 136, so it ends at y + 160 and encloses the energy gauge at y
        // 150 to 160.
        GuiHelper.drawPanel(graphics, x + 4, y + 24, imageWidth - 8, contentBottom - 24);

        // Section headers
        GuiHelper.drawSectionHeaderAccent(graphics, font, x + 8, y + 24, 60, "INPUT");
        GuiHelper.drawSectionHeaderAccent(graphics, font, x + 89, y + 24, 60, "OUTPUT");

        // Input slot grid (3x3)
        GuiHelper.drawSlotGrid(graphics, x + INPUT_X, y + INPUT_Y, 3, 3);

        // Output slot grid (3x3)
        GuiHelper.drawSlotGrid(graphics, x + OUTPUT_X, y + OUTPUT_Y, 3, 3);

        // Center processing indicator
        int barX = x + 69;
        int barY = y + 36;
        int barW = 12;
        int barH = 54;

        graphics.fill(barX, barY, barX + barW, barY + barH, 0xFF0A0F14);
        graphics.renderOutline(barX, barY, barW, barH, 0xFF1A2A3A);

        // Processing arrow icon
        graphics.drawString(font, Component.literal("↻"), barX + 2, barY - 10, GuiHelper.COLOR_ACCENT_CYAN);

        // Progress fill
        float progress = menu.getProcessingProgress();
        // A fraction from 0 to 1 maps onto the 52 inner pixels of the gauge; 0.5 gives 26 px.
        int fillH = (int)(progress * (barH - 2));
        if (fillH > 0) {
            // The fill grows upward: its top edge is barY + barH - 1 - fillH, so the bottom stays
            // anchored inside the outline while the gradient runs from cyan at the top of the fill
            // to blue at the bottom.
            GuiHelper.drawVerticalGradient(graphics, barX + 1, barY + barH - 1 - fillH,
                    barW - 2, fillH, GuiHelper.COLOR_ACCENT_CYAN, GuiHelper.COLOR_ACCENT_BLUE);
            // A 1 px translucent white line marks the current top of the fill.
            graphics.fill(barX + 1, barY + barH - 1 - fillH, barX + barW - 1, barY + barH - 1 - fillH + 1, 0x55FFFFFF);
        }

        // Stat boxes row
        int statY = y + 96;
        int statW = 74;

        boolean powered = menu.isPowered();
        int powerColor = powered ? GuiHelper.COLOR_SUCCESS : GuiHelper.COLOR_DANGER;
        GuiHelper.drawStatBox(graphics, font, x + 8, statY, statW, 34, "POWER",
                powered ? "ONLINE" : "OFFLINE", powerColor);

        String progressLabel = menu.isProcessing() ? "RECYCLING" : "IDLE";
        // The percentage is shown only while processing; when idle, the box shows "--" in muted
        // grey.
        String progressValue = menu.isProcessing() ? menu.getProgressPercentage() + "%" : "--";
        int progressColor = menu.isProcessing() ? GuiHelper.COLOR_ACCENT_GOLD : GuiHelper.COLOR_TEXT_MUTED;
        GuiHelper.drawStatBox(graphics, font, x + 90, statY, statW, 34, progressLabel,
                progressValue, progressColor);

        // Energy bar
        GuiHelper.drawSectionHeaderAccent(graphics, font, x + 8, statY + 40, 80, "ENERGY STORAGE");
        int energyY = statY + 54;
        // The fraction is stored / 10000, and drawProgressBarGradient clamps it for both colour
        // and width, so a stored value of 12000 draws a full green bar.
        GuiHelper.drawProgressBarGradient(graphics, x + 8, energyY,
                imageWidth - 16, 10, (float) menu.getEnergyStored() / MAX_ENERGY, GuiHelper.COLOR_DANGER, GuiHelper.COLOR_SUCCESS);
        // Energy text
        String energyText = menu.getEnergyStored() + " / " + MAX_ENERGY + " FE";
        // The text is centred by subtracting its rendered width from the image width; it sits 2 px
        // below the 10 px gauge.
        graphics.drawString(font, Component.literal(energyText),
                x + (imageWidth - font.width(energyText)) / 2, energyY + 12, GuiHelper.COLOR_TEXT_LIGHT);

        // Player inventory slots
        drawPlayerInventorySlots(graphics);
    }
}
