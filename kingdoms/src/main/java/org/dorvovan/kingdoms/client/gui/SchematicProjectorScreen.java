/*
 * Machine screen for a schematic projector: it shows one schematic slot, a completion bar,
 * valid-block and integrity stat boxes, a status line, and the player's inventory, all read from
 * synced values on SchematicProjectorMenu. renderBg draws the static layout and those values each
 * frame, and render adds an info box on top when the mouse is over the progress bar.
 */
package org.dorvovan.kingdoms.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.dorvovan.kingdoms.menu.SchematicProjectorMenu;

public class SchematicProjectorScreen extends BaseMachineScreen<SchematicProjectorMenu> {

    private static final int SLOT_X = 80;
    private static final int SLOT_Y = 35;

    public SchematicProjectorScreen(SchematicProjectorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The hint text is passed to BaseMachineScreen, which decides where it is shown.
        setHint("Insert a schematic to validate your build. Place correct blocks to raise completion.");
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // The hover box covers exactly the progress bar drawn in renderBg, at topPos + 68 + 14 =
        // topPos + 82 and 10 px tall.
        if (GuiHelper.isHovered(mouseX, mouseY, leftPos + 8, topPos + 82, imageWidth - 16, 10)) {
            // The box is placed 50 px above the cursor and offset right, so it does not cover the
            // bar being pointed at.
            GuiHelper.drawInfoBox(guiGraphics, font, mouseX + 8, mouseY - 50, 140, "Construction", List.of(
                    Component.literal("Valid: " + menu.getPlacedValidBlocks() + " / " + menu.getTotalRequiredBlocks()),
                    Component.literal("Incorrect: " + menu.getIncorrectBlocks()),
                    Component.literal("Updates automatically as blocks change")
            ));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        GuiHelper.drawBackground(graphics, x, y, imageWidth, imageHeight);
        GuiHelper.drawHeader(graphics, font, x, y, imageWidth, "SCHEMATIC PROJECTOR");

        int contentBottom = 160;
        // The panel spans from 24 to 160 below the top, 136 px high, which leaves room beneath it
        // for the player inventory slots.
        GuiHelper.drawPanel(graphics, x + 4, y + 24, imageWidth - 8, contentBottom - 24);

        GuiHelper.drawSectionHeaderAccent(graphics, font, x + 52, y + 26, 80, "SCHEMATIC");
        GuiHelper.drawSlot(graphics, x + SLOT_X, y + SLOT_Y);
        String slotLabel = "INSERT";
        // The label is centred under the 18 px slot by halving whatever width the text leaves
        // over.
        graphics.drawString(font, Component.literal(slotLabel), x + SLOT_X + (18 - font.width(slotLabel)) / 2, y + SLOT_Y + 21, 0xFF888888);

        // Progress section
        int progressY = y + 68;
        GuiHelper.drawSectionHeaderAccent(graphics, font, x + 8, progressY, 110, "CONSTRUCTION PROGRESS");

        int completion = menu.getCompletionPercentage();
        int barY = progressY + 14;
        // The percentage is turned into a 0–1 fill fraction, so 100 fills the bar and 45 fills
        // 0.45 of it.
        GuiHelper.drawProgressBarGradient(graphics, x + 8, barY, imageWidth - 16, 10, completion / 100f, 0xFF00AAFF, 0xFF00FFCC);

        String progressText = completion + "% COMPLETE";
        graphics.drawString(font, Component.literal(progressText), x + (imageWidth - font.width(progressText)) / 2, barY + 12, 0xFF00FFCC);

        // Block accuracy stats
        int statsY = barY + 26;
        int cardW = 74;
        int integrity = menu.getStructuralIntegrityPercentage();
        // 80% and above shows green, 50–79% orange, below 50% red; for example 65 gives orange.
        int integrityColor = integrity >= 80 ? 0xFF00FF00 : (integrity >= 50 ? 0xFFFFAA00 : 0xFFFF4444);
        GuiHelper.drawStatBox(graphics, font, x + 8, statsY, cardW, 30, "VALID",
            menu.getPlacedValidBlocks() + " / " + menu.getTotalRequiredBlocks(), 0xFF00FF00);
        GuiHelper.drawStatBox(graphics, font, x + 90, statsY, cardW, 30, "INTEGRITY",
            integrity + "%", integrityColor);

        // Construction status dot
        int statusY = statsY + 34;
        // The status reads complete from the completion percentage alone, so it switches at 100
        // whatever the integrity or incorrect-block count.
        boolean complete = completion >= 100;
        GuiHelper.drawStatusDot(graphics, x + 10, statusY + 2, complete);
        graphics.drawString(font, Component.literal(complete ? "CONSTRUCTION COMPLETE" : "IN PROGRESS"),
            x + 22, statusY, complete ? 0xFF00FF00 : 0xFFFFAA00);

        // The warning line is drawn only while at least one placed block is wrong.
        if (menu.getIncorrectBlocks() > 0) {
            graphics.drawString(font, Component.literal("\u26a0 " + menu.getIncorrectBlocks() + " incorrect blocks"),
                x + 8, statusY + 12, 0xFFFFAA00);
        }

        drawPlayerInventorySlots(graphics);
    }
}
