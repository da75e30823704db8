/*
 * Renders a command map from the menu's snapshot and turns clicks on it into packets sent to the
 * server. The map shows claimed chunks as a grid centered on the snapshot's center chunk, with
 * marker range outlines and markers on top, next to a sidebar of campaign info, a legend and
 * intel, and a toolbar of order and squad buttons. Each frame, renderBg draws everything and
 * stores the marker nearest the cursor in hoveredMarker. The tooltips in render, the sidebar and
 * mouseClicked all read that field. mouseClicked repeats the grid layout maths from renderBg, so
 * the two must be changed together.
 */
package org.dorvovan.kingdoms.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.menu.StrategicMapMenu;
import org.dorvovan.kingdoms.nation.StrategicMapSnapshot;
import org.dorvovan.kingdoms.network.C2SManageTacticalOrderPayload;
import org.dorvovan.kingdoms.network.C2SNationActionPayload;
import org.dorvovan.kingdoms.network.C2SOpenStrategicMapPayload;

public class StrategicMapScreen extends AbstractContainerScreen<StrategicMapMenu> {
    private static final int WIDTH = 440;
    private static final int HEIGHT = 360;
    /**
     * Inner square the grid is centered in; the panel drawn around it is 288 wide, which is this
     * plus 3 pixels on each side.
     */
    private static final int MAP_BOX_SIZE = 282;
    /**
     * These three arrays are parallel by index: entry i sets the button at x + i * 35, its label
     * and its tooltip. Eight buttons span 280 pixels, which ends before the squad buttons at x +
     * 292.
     */
    private static final String[] ORDER_ACTIONS = {"RALLY", "ATTACK", "DEFEND", "PATROL", "RETREAT", "MOUNT", "CONVOY", "CLEAR"};
    private static final String[] ORDER_LABELS = {"RLY", "ATK", "DEF", "PAT", "RET", "MNT", "CNV", "CLR"};
    private static final String[] ORDER_TOOLTIPS = {
        "Rally squads at friendly territory",
        "Assault enemy wartime territory",
        "Hold and protect friendly territory",
        "Patrol around a friendly waypoint",
        "Break contact and withdraw",
        "Board nation-owned ground vehicles near this point",
        "Drive mounted squads to this point in formation",
        "Clear the nearest tactical order"
    };
    /**
     * Keyed by chunkKey and built once in the constructor. If two claims share a chunk, the later
     * one overwrites the earlier.
     */
    private final Map<Long, StrategicMapSnapshot.ClaimCell> claimLookup = new HashMap<>();
    /**
     * Set during each background pass and null when no marker lies within 8 pixels. Clicks act on
     * the marker found in the most recent frame.
     */
    private StrategicMapSnapshot.MapMarker hoveredMarker;
    /**
     * An empty string means no order is selected, and map clicks then issue nothing.
     */
    private String selectedOrder = "";
    /**
     * 0 stands for ALL and 1 to 3 for squads A to C; the index is sent to the server unchanged.
     */
    private int selectedSquad;

    public StrategicMapScreen(StrategicMapMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
        for (StrategicMapSnapshot.ClaimCell claim : menu.getSnapshot().claims()) {
            claimLookup.put(chunkKey(claim.chunkX(), claim.chunkZ()), claim);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background through renderBg, which updates hoveredMarker before
        // the tooltip checks below read it.
        super.render(graphics, mouseX, mouseY, partialTick);
        // Matches the toolbar buttons, which are drawn at y + 318 + 12.
        int buttonY = topPos + 330;
        for (int index = 0; index < ORDER_ACTIONS.length; index++) {
            // The loop breaks on the first match, so at most one order tooltip is shown.
            if (GuiHelper.isHovered(mouseX, mouseY, leftPos + 10 + index * 35, buttonY, 32, 18)) {
                graphics.renderTooltip(font, Component.literal(ORDER_TOOLTIPS[index]), mouseX, mouseY);
                break;
            }
        }
        // Uses the same actionable-alert test as the sidebar hint and mouseClicked.
        if (hoveredMarker != null
            && hoveredMarker.type().startsWith("ALERT_")
            && menu.getSnapshot().canIssueOrders()
            && !hoveredMarker.referenceId().isEmpty()) {
            graphics.renderTooltip(font, Component.literal("Click to dispatch a " + suggestedAlertOrder(hoveredMarker) + " response"), mouseX, mouseY);
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom layout.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        StrategicMapSnapshot snapshot = menu.getSnapshot();
        GuiHelper.drawBackground(graphics, x, y, imageWidth, imageHeight);
        GuiHelper.drawHeader(graphics, font, x, y, imageWidth, "STRATEGIC COMMAND MAP");

        int mapX = x + 10;
        int mapY = y + 31;
        int squareSize = 288;
        GuiHelper.drawPanel(graphics, mapX - 3, mapY - 3, squareSize, squareSize);

        int diameter = snapshot.radiusChunks() * 2 + 1;
        // Cell size is clamped to 4 to 10 pixels. For radius 8, the diameter is 17, 274 / 17 gives
        // 16 and the clamp makes it 10, so mapSize is 170. For radius 20, the diameter is 41, 274
        // / 41 gives 6 and mapSize is 246.
        int cellSize = Math.max(4, Math.min(10, 274 / diameter));
        int mapSize = diameter * cellSize;
        // Centers the grid in the box. With mapSize 170 the offset is (282 - 170) / 2 = 56.
        int gridX = mapX + (MAP_BOX_SIZE - mapSize) / 2;
        int gridY = mapY + (MAP_BOX_SIZE - mapSize) / 2;
        drawClaimGrid(graphics, snapshot, gridX, gridY, cellSize, diameter);
        drawCoverage(graphics, snapshot, gridX, gridY, mapSize, cellSize);
        // Hover detection happens here, during the background pass, so later drawing and click
        // handling see the result.
        hoveredMarker = drawMarkers(graphics, snapshot, gridX, gridY, mapSize, cellSize, mouseX, mouseY);
        graphics.renderOutline(gridX - 1, gridY - 1, mapSize + 2, mapSize + 2, 0xFF00AAFF);
        // The crosshair sits at the middle of the center chunk's cell, which is radiusChunks cells
        // in from each edge.
        int centerX = gridX + snapshot.radiusChunks() * cellSize + cellSize / 2;
        int centerY = gridY + snapshot.radiusChunks() * cellSize + cellSize / 2;
        graphics.fill(centerX - 4, centerY, centerX + 5, centerY + 1, 0xFFFFFFFF);
        graphics.fill(centerX, centerY - 4, centerX + 1, centerY + 5, 0xFFFFFFFF);

        drawSidebar(graphics, snapshot, x + 302, y + 31, mouseX, mouseY);
        drawOrderToolbar(graphics, snapshot, x + 10, y + 318, mouseX, mouseY);
    }

    private void drawClaimGrid(
        GuiGraphics graphics,
        StrategicMapSnapshot snapshot,
        int gridX,
        int gridY,
        int cellSize,
        int diameter
    ) {
        // Columns map to chunk X and rows to chunk Z, starting from the north-west chunk of the
        // window.
        int minChunkX = snapshot.centerChunkX() - snapshot.radiusChunks();
        int minChunkZ = snapshot.centerChunkZ() - snapshot.radiusChunks();
        for (int row = 0; row < diameter; row++) {
            for (int col = 0; col < diameter; col++) {
                int px = gridX + col * cellSize;
                int py = gridY + row * cellSize;
                StrategicMapSnapshot.ClaimCell claim = claimLookup.get(chunkKey(minChunkX + col, minChunkZ + row));
                // Unclaimed chunks are dark and opaque; claimed chunks use the claim color with
                // alpha forced to 0xAA.
                int color = claim == null ? 0xFF0B121A : 0xAA000000 | (claim.color() & 0x00FFFFFF);
                graphics.fill(px, py, px + cellSize, py + cellSize, color);
                // Grid lines are drawn only when cells are at least 7 pixels, so small cells are
                // not covered by outlines.
                if (cellSize >= 7) {
                    graphics.renderOutline(px, py, cellSize, cellSize, 0x252C4A61);
                }
                // A 1-pixel strip along the top edge marks chunks owned by the viewer's nation.
                if (claim != null && snapshot.nationId().equals(claim.ownerId())) {
                    graphics.fill(px, py, px + cellSize, py + 1, 0x9927E4FF);
                }
            }
        }
    }

    private void drawCoverage(
        GuiGraphics graphics,
        StrategicMapSnapshot snapshot,
        int gridX,
        int gridY,
        int mapSize,
        int cellSize
    ) {
        for (StrategicMapSnapshot.MapMarker marker : snapshot.markers()) {
            // Markers without a range get no coverage outline.
            if (marker.rangeBlocks() <= 0) {
                continue;
            }
            int cx = markerPixelX(snapshot, marker, gridX, cellSize);
            int cy = markerPixelY(snapshot, marker, gridY, cellSize);
            // Converts blocks to pixels at 16 blocks per cell. For a range of 64 blocks and a
            // cellSize of 10, the radius is 40 pixels, with a minimum of 2.
            int radius = Math.max(2, Math.round(marker.rangeBlocks() * cellSize / 16.0F));
            // The range is drawn as a square outline clipped to the grid square, not as a circle.
            int left = Math.max(gridX, cx - radius);
            int top = Math.max(gridY, cy - radius);
            int right = Math.min(gridX + mapSize, cx + radius);
            int bottom = Math.min(gridY + mapSize, cy + radius);
            int color = 0x88000000 | (marker.color() & 0x00FFFFFF);
            // Skipped when clipping leaves nothing, for example when the marker's whole range lies
            // outside the grid.
            if (right > left && bottom > top) {
                graphics.renderOutline(left, top, right - left, bottom - top, color);
            }
        }
    }

    private StrategicMapSnapshot.MapMarker drawMarkers(
        GuiGraphics graphics,
        StrategicMapSnapshot snapshot,
        int gridX,
        int gridY,
        int mapSize,
        int cellSize,
        int mouseX,
        int mouseY
    ) {
        StrategicMapSnapshot.MapMarker hovered = null;
        // Picks the marker with the smallest Manhattan distance to the cursor, up to 8 pixels. On
        // a tie the earlier marker is kept.
        int bestDistance = Integer.MAX_VALUE;
        for (StrategicMapSnapshot.MapMarker marker : snapshot.markers()) {
            int px = markerPixelX(snapshot, marker, gridX, cellSize);
            int py = markerPixelY(snapshot, marker, gridY, cellSize);
            // Markers outside the grid are neither drawn nor eligible for hover.
            if (px < gridX || py < gridY || px >= gridX + mapSize || py >= gridY + mapSize) {
                continue;
            }
            int color = 0xFF000000 | (marker.color() & 0x00FFFFFF);
            // The shape comes from the type prefix: a framed square for ORDER_, a framed cross for
            // ALERT_, a bare cross for CONTACT and a small square for anything else.
            if (marker.type().startsWith("ORDER_")) {
                graphics.fill(px - 4, py - 4, px + 5, py + 5, 0xFF03070B);
                graphics.renderOutline(px - 4, py - 4, 9, 9, color);
                graphics.fill(px - 2, py - 2, px + 3, py + 3, color);
            } else if (marker.type().startsWith("ALERT_")) {
                graphics.fill(px - 5, py - 5, px + 6, py + 6, 0xFF03070B);
                graphics.renderOutline(px - 5, py - 5, 11, 11, color);
                graphics.fill(px - 3, py, px + 4, py + 1, color);
                graphics.fill(px, py - 3, px + 1, py + 4, color);
            } else if ("CONTACT".equals(marker.type())) {
                graphics.fill(px - 4, py, px + 5, py + 1, color);
                graphics.fill(px, py - 4, px + 1, py + 5, color);
            } else {
                graphics.fill(px - 3, py - 3, px + 4, py + 4, 0xFF05080C);
                graphics.fill(px - 2, py - 2, px + 3, py + 3, color);
            }
            int distance = Math.abs(mouseX - px) + Math.abs(mouseY - py);
            if (distance <= 8 && distance < bestDistance) {
                hovered = marker;
                bestDistance = distance;
            }
        }
        return hovered;
    }

    private void drawSidebar(GuiGraphics graphics, StrategicMapSnapshot snapshot, int x, int y, int mouseX, int mouseY) {
        int width = 128;
        int height = 282;
        GuiHelper.drawPanel(graphics, x, y, width, height);
        // Forces full alpha onto the nation color so the text is never transparent.
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, snapshot.nationName(), width - 14)), x + 7, y + 7, 0xFF000000 | snapshot.nationColor());
        graphics.drawString(font, Component.literal("Radius: " + snapshot.radiusChunks() + " chunks"), x + 7, y + 19, 0xFF888888);
        int refreshY = y + 33;
        // This button sits at leftPos + 309 and topPos + 64 and is 114 wide; mouseClicked tests
        // that same rectangle.
        boolean refreshHovered = GuiHelper.isHovered(mouseX, mouseY, x + 7, refreshY, width - 14, 18);
        GuiHelper.drawButton(graphics, font, x + 7, refreshY, width - 14, 18, "REFRESH INTEL", refreshHovered, true);

        int lineY = y + 61;
        graphics.drawString(font, Component.literal("CAMPAIGN"), x + 7, lineY, 0xFF00FFCC);
        lineY += 12;
        // An empty opponent name is treated as having no war.
        if (snapshot.campaignOpponent().isEmpty()) {
            graphics.drawString(font, Component.literal("No active war"), x + 7, lineY, 0xFF888888);
        } else {
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, "vs " + snapshot.campaignOpponent(), width - 14)), x + 7, lineY, 0xFFCCCCCC);
            lineY += 11;
            // The score turns green once the own score reaches the victory score, and stays orange
            // otherwise.
            graphics.drawString(
                font,
                Component.literal(snapshot.ownWarScore() + " - " + snapshot.enemyWarScore() + " / " + snapshot.victoryScore()),
                x + 7,
                lineY,
                snapshot.ownWarScore() >= snapshot.victoryScore() ? 0xFF00FF00 : 0xFFFFAA00
            );
        }

        // The legend starts at a fixed y. Its eight rows of 12 pixels, starting at y + 124, end at
        // y + 220, above the divider at y + 226.
        lineY = y + 111;
        graphics.drawString(font, Component.literal("MAP LEGEND"), x + 7, lineY, 0xFF00FFCC);
        lineY += 13;
        // drawLegend returns the y of the next row, which chains the entries.
        lineY = drawLegend(graphics, x + 7, lineY, 0xFFD45A, "Command / capital");
        lineY = drawLegend(graphics, x + 7, lineY, 0x50E890, "Supply depot");
        lineY = drawLegend(graphics, x + 7, lineY, 0x35C7E8, "Radar / coverage");
        lineY = drawLegend(graphics, x + 7, lineY, 0xD7E0E8, "Factory / vehicle");
        lineY = drawLegend(graphics, x + 7, lineY, 0x4DE7FF, "Monument core");
        lineY = drawLegend(graphics, x + 7, lineY, 0xE85B45, "Forward post");
        lineY = drawLegend(graphics, x + 7, lineY, 0xF05252, "Occupation / alert");
        drawLegend(graphics, x + 7, lineY, 0xC77DFF, "Tactical order");

        int detailY = y + 226;
        graphics.fill(x + 6, detailY, x + width - 6, detailY + 1, 0xFF2D4661);
        graphics.drawString(font, Component.literal("INTELLIGENCE"), x + 7, detailY + 7, 0xFF00FFCC);
        // hoveredMarker was already set earlier in this frame, because drawMarkers runs before
        // drawSidebar.
        if (hoveredMarker == null) {
            String instruction = selectedOrder.isEmpty() ? "Hover a marker" : "Click map to issue";
            String instruction2 = selectedOrder.isEmpty() ? "for live details." : selectedOrder + " order.";
            graphics.drawString(font, Component.literal(instruction), x + 7, detailY + 21, 0xFF888888);
            graphics.drawString(font, Component.literal(instruction2), x + 7, detailY + 32, 0xFF888888);
        } else {
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, hoveredMarker.label(), width - 14)), x + 7, detailY + 21, 0xFF000000 | hoveredMarker.color());
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, hoveredMarker.detail(), width - 14)), x + 7, detailY + 33, 0xFFCCCCCC);
            // An alert can be acted on only if the viewer can issue orders and the marker carries
            // a reference id.
            boolean actionableAlert = hoveredMarker.type().startsWith("ALERT_")
                && snapshot.canIssueOrders()
                && !hoveredMarker.referenceId().isEmpty();
            String markerHint = actionableAlert
                ? "Click: dispatch " + suggestedAlertOrder(hoveredMarker)
                : "X " + hoveredMarker.blockX() + "  Z " + hoveredMarker.blockZ();
            graphics.drawString(
                font,
                Component.literal(markerHint),
                x + 7,
                detailY + 45,
                actionableAlert ? 0xFFFFAA00 : 0xFF888888
            );
        }
    }

    private void drawOrderToolbar(GuiGraphics graphics, StrategicMapSnapshot snapshot, int x, int y, int mouseX, int mouseY) {
        graphics.drawString(
            font,
            Component.literal(snapshot.canIssueOrders() ? "LEADER TACTICAL ORDERS" : "TACTICAL ORDERS - LEADER CONTROLLED"),
            x,
            y,
            snapshot.canIssueOrders() ? 0xFF00FFCC : 0xFF888888
        );
        // Buttons sit 12 pixels below the heading, at topPos + 330, the row that render and
        // mouseClicked test.
        int buttonY = y + 12;
        for (int index = 0; index < ORDER_ACTIONS.length; index++) {
            int buttonX = x + index * 35;
            boolean hovered = GuiHelper.isHovered(mouseX, mouseY, buttonX, buttonY, 32, 18);
            boolean selected = ORDER_ACTIONS[index].equals(selectedOrder);
            // A selected button is drawn as hovered and also gets an orange underline.
            GuiHelper.drawButton(graphics, font, buttonX, buttonY, 32, 18, ORDER_LABELS[index], hovered || selected, snapshot.canIssueOrders());
            if (selected) {
                graphics.fill(buttonX + 2, buttonY + 16, buttonX + 30, buttonY + 18, 0xFFFFAA00);
            }
        }
        // Squad buttons start at x + 292, which equals leftPos + 302, the squadX used in
        // mouseClicked.
        graphics.drawString(font, Component.literal("SQUAD"), x + 292, y, 0xFF00FFCC);
        // The array index is the value stored in selectedSquad.
        String[] squads = {"ALL", "A", "B", "C"};
        for (int index = 0; index < squads.length; index++) {
            int buttonX = x + 292 + index * 30;
            boolean hovered = GuiHelper.isHovered(mouseX, mouseY, buttonX, buttonY, 27, 18);
            boolean selected = selectedSquad == index;
            GuiHelper.drawButton(graphics, font, buttonX, buttonY, 27, 18, squads[index], hovered || selected, snapshot.canIssueOrders());
            if (selected) {
                graphics.fill(buttonX + 2, buttonY + 16, buttonX + 25, buttonY + 18, 0xFFFFAA00);
            }
        }
    }

    private int drawLegend(GuiGraphics graphics, int x, int y, int color, String label) {
        // Draws a 7-pixel swatch, offset 2 pixels down so it lines up with the text.
        graphics.fill(x, y + 2, x + 7, y + 9, 0xFF000000 | color);
        graphics.drawString(font, Component.literal(label), x + 11, y, 0xFFCCCCCC);
        return y + 12;
    }

    /**
     * Only picks a label for display. Logistics is checked before occupation, and anything else
     * falls back to DEF. The click itself sends the reference id and squad, not this label.
     */
    private String suggestedAlertOrder(StrategicMapSnapshot.MapMarker marker) {
        if (marker.detail().contains("| LOGISTICS |")) {
            return "CNV";
        }
        if (marker.detail().contains("| OCCUPATION |")) {
            return "ATK";
        }
        return "DEF";
    }

    private int markerPixelX(StrategicMapSnapshot snapshot, StrategicMapSnapshot.MapMarker marker, int gridX, int cellSize) {
        // Shifting left by 4 multiplies by 16, giving the first block of the westernmost chunk.
        // With center 10 and radius 8, that is chunk 2, or block 32. A marker at block 100 with
        // cellSize 10 lands at floor(68 * 10 / 16) = 42 pixels right of gridX.
        int minBlockX = (snapshot.centerChunkX() - snapshot.radiusChunks()) << 4;
        // floor keeps markers west of the window below gridX, so drawMarkers drops them.
        return gridX + (int) Math.floor((marker.blockX() - minBlockX) * cellSize / 16.0);
    }

    private int markerPixelY(StrategicMapSnapshot snapshot, StrategicMapSnapshot.MapMarker marker, int gridY, int cellSize) {
        int minBlockZ = (snapshot.centerChunkZ() - snapshot.radiusChunks()) << 4;
        return gridY + (int) Math.floor((marker.blockZ() - minBlockZ) * cellSize / 16.0);
    }

    private static long chunkKey(int x, int z) {
        // Puts x in the high 32 bits and z in the low 32 bits. Masking z stops a negative z from
        // sign-extending over x, so each pair of coordinates gets its own key.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        StrategicMapSnapshot snapshot = menu.getSnapshot();
        // Order actions need a left click and canIssueOrders. The refresh check further down runs
        // even without order rights.
        if (button == 0 && snapshot.canIssueOrders()) {
            // A click on an actionable alert takes priority over the buttons and the map and uses
            // the marker hovered in the last frame.
            if (hoveredMarker != null
                && hoveredMarker.type().startsWith("ALERT_")
                && !hoveredMarker.referenceId().isEmpty()) {
                // The argument is the alert's reference id and the squad index joined by a pipe.
                PacketDistributor.sendToServer(new C2SNationActionPayload(
                    "respond_alert",
                    hoveredMarker.referenceId() + "|" + selectedSquad
                ));
                // After responding, the client asks again to open the map for the same command
                // center.
                PacketDistributor.sendToServer(new C2SOpenStrategicMapPayload(snapshot.commandCenterPos()));
                return true;
            }
            int orderX = leftPos + 10;
            int orderY = topPos + 330;
            for (int index = 0; index < ORDER_ACTIONS.length; index++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY, orderX + index * 35, orderY, 32, 18)) {
                    // Clicking the order that is already selected clears the selection.
                    selectedOrder = selectedOrder.equals(ORDER_ACTIONS[index]) ? "" : ORDER_ACTIONS[index];
                    return true;
                }
            }
            int squadX = leftPos + 302;
            // The count of 4 matches the squad labels drawn in drawOrderToolbar.
            for (int index = 0; index < 4; index++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY, squadX + index * 30, orderY, 27, 18)) {
                    selectedSquad = index;
                    return true;
                }
            }
            // Repeats the layout from renderBg so click coordinates map onto the same grid.
            int diameter = snapshot.radiusChunks() * 2 + 1;
            int cellSize = Math.max(4, Math.min(10, 274 / diameter));
            int mapSize = diameter * cellSize;
            int gridX = leftPos + 10 + (MAP_BOX_SIZE - mapSize) / 2;
            int gridY = topPos + 31 + (MAP_BOX_SIZE - mapSize) / 2;
            if (!selectedOrder.isEmpty() && GuiHelper.isHovered((int) mouseX, (int) mouseY, gridX, gridY, mapSize, mapSize)) {
                int minBlockX = (snapshot.centerChunkX() - snapshot.radiusChunks()) << 4;
                int minBlockZ = (snapshot.centerChunkZ() - snapshot.radiusChunks()) << 4;
                // Reverses markerPixelX by truncating pixels to blocks. With cellSize 10, a click
                // 42 pixels right gives 42 * 16 / 10 = 67.2, which becomes 67, so block 32 + 67 =
                // 99.
                int targetX = minBlockX + (int) ((mouseX - gridX) * 16.0 / cellSize);
                int targetZ = minBlockZ + (int) ((mouseY - gridY) * 16.0 / cellSize);
                // Any selected action, CLEAR included, is sent with the clicked block and the
                // squad index.
                PacketDistributor.sendToServer(new C2SManageTacticalOrderPayload(
                    snapshot.commandCenterPos(),
                    selectedOrder,
                    targetX,
                    targetZ,
                    selectedSquad
                ));
                return true;
            }
        }
        // Same rectangle as the sidebar's REFRESH INTEL button.
        int refreshX = leftPos + 309;
        int refreshY = topPos + 64;
        if (button == 0 && GuiHelper.isHovered((int) mouseX, (int) mouseY, refreshX, refreshY, 114, 18)) {
            PacketDistributor.sendToServer(new C2SOpenStrategicMapPayload(menu.getSnapshot().commandCenterPos()));
            return true;
        }
        // Clicks that hit none of the above go to the default container handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
