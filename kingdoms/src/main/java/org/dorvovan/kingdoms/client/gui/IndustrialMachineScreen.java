/*
 * Renders the industrial machine's 176x176 container screen from values the menu holds, read fresh
 * every frame. renderBg lays out an input slot and an output slot with a progress track between
 * them, an FE gauge, and the player's inventory and hotbar grids. render lets the base screen draw
 * first and then, when the cursor is over the FE gauge, overlays an info box with the stored and
 * maximum energy and the production state.
 */
package org.dorvovan.kingdoms.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.dorvovan.kingdoms.menu.IndustrialMachineMenu;

/**
 * Compact Industrial Machine screen: Input, FE power, progress, output, player inventory.
 */
public class IndustrialMachineScreen extends BaseMachineScreen<IndustrialMachineMenu> {

    public IndustrialMachineScreen(IndustrialMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 176);
        setHint("Supply the correct material and FE power; collect finished output on the right.");
    }

    @Override
    protected void init() {
        super.init();
        // Puts the player inventory label just above the slot grid that renderBg draws at y + 84.
        inventoryLabelY = 74;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        // The hover area matches the gauge's position and 92 px width but is 10 px tall, so it
        // also catches 2 px below the 8 px bar.
        if (GuiHelper.isHovered(mouseX, mouseY, leftPos + 76, topPos + 57, 92, 10)) {
            // Drawn after super.render so the box sits on top of slots and items, offset up and
            // right of the cursor.
            GuiHelper.drawInfoBox(graphics, font, mouseX + 8, mouseY - 34, 128, "Machine Power", List.of(
                    Component.literal(menu.getEnergy() + " / " + menu.getEnergyCapacity() + " FE"),
                    Component.literal(menu.isActive() ? "Production active" : "Waiting for input or power")));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        GuiHelper.drawBackground(graphics, x, y, imageWidth, imageHeight);
        GuiHelper.drawHeader(graphics, font, x, y, imageWidth, title.getString().toUpperCase());

        GuiHelper.drawPanel(graphics, x + 8, y + 24, imageWidth - 16, 52);
        graphics.drawString(font, Component.literal("INPUT"), x + 49, y + 25, GuiHelper.COLOR_TEXT_MUTED);
        graphics.drawString(font, Component.literal("OUTPUT"), x + 105, y + 25, GuiHelper.COLOR_TEXT_MUTED);
        GuiHelper.drawSlot(graphics, x + 56, y + 35);
        GuiHelper.drawSlot(graphics, x + 116, y + 35);

        // Progress is read on a 0..10000 scale and mapped to 40 px with clamping: 5000 gives 20
        // px, 12000 gives 48 clamped to 40.
        int progressWidth = Math.max(0, Math.min(40, menu.getProgress() * 40 / 10000));
        graphics.fill(x + 76, y + 42, x + 114, y + 48, 0xFF1A2633);
        // The track spans 38 px (76 to 114), so the fill is capped at 38 and a full 40 px value
        // stays inside the track.
        graphics.fill(x + 76, y + 42, x + 76 + Math.min(38, progressWidth), y + 48,
                menu.isActive() ? GuiHelper.COLOR_SUCCESS : GuiHelper.COLOR_TEXT_MUTED);
        graphics.drawString(font, Component.literal(menu.isActive() ? "RUNNING" : "IDLE"), x + 77, y + 31,
                menu.isActive() ? GuiHelper.COLOR_SUCCESS : GuiHelper.COLOR_TEXT_MUTED);

        String power = menu.getEnergy() + " / " + menu.getEnergyCapacity() + " FE";
        // A capacity of zero or less shows an empty gauge instead of dividing by zero; otherwise
        // 2500 / 10000 fills a quarter of the bar, and its colour sits a quarter of the way from
        // red to green.
        GuiHelper.drawProgressBarGradient(graphics, x + 76, y + 57, 92, 8,
                menu.getEnergyCapacity() <= 0 ? 0f : (float) menu.getEnergy() / menu.getEnergyCapacity(),
                GuiHelper.COLOR_DANGER, GuiHelper.COLOR_SUCCESS);
        graphics.drawString(font, Component.literal(power), x + 8, y + 60,
                menu.isActive() ? GuiHelper.COLOR_TEXT_LIGHT : GuiHelper.COLOR_TEXT_MUTED);

        // Player inventory is three rows of nine at y + 84, ending at y + 138; the hotbar follows
        // at y + 142 after a 4 px gap.
        GuiHelper.drawSlotGrid(graphics, x + 8, y + 84, 9, 3);
        GuiHelper.drawSlotGrid(graphics, x + 8, y + 142, 9, 1);
    }
}
