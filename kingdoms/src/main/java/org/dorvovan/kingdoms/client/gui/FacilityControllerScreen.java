/*
 * Renders a container screen that works as a dashboard for whichever facility block entity sits at
 * the menu's position, and turns clicks on its drawn buttons into client-to-server payloads. Each
 * frame, renderBg draws the shared frame and the player inventory grid, then looks up the block
 * entity in the client level and hands off to a command center, supply depot or factory renderer.
 * The factory renderer records a product preview stack and its position, which render then uses
 * for a hover tooltip after the base render pass. mouseClicked rebuilds each button rectangle from
 * leftPos and topPos with the same offsets the renderers use, so any layout change must be made in
 * both places.
 */
package org.dorvovan.kingdoms.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.factory.BaseFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.FactoryTier;
import org.dorvovan.kingdoms.factory.MissileFactoryBlockEntity;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.menu.FacilityControllerMenu;
import org.dorvovan.kingdoms.nation.ClientNationData;
import org.dorvovan.kingdoms.network.C2SAdjustFactoryQueuePayload;
import org.dorvovan.kingdoms.network.C2SCycleFactoryProductPayload;
import org.dorvovan.kingdoms.network.C2SNationActionPayload;
import org.dorvovan.kingdoms.network.C2SOpenStrategicMapPayload;
import org.dorvovan.kingdoms.network.C2SUpgradeFactoryPayload;

public class FacilityControllerScreen extends AbstractContainerScreen<FacilityControllerMenu> {

    /**
     * Panel size in GUI pixels; the constructor copies it into imageWidth and imageHeight, which
     * the base screen uses to centre the panel and compute leftPos and topPos.
     */
    private static final int WIDTH = 260;
    private static final int HEIGHT = 376;
    /**
     * Product item shown in the factory order row. It is reset to empty at the start of every
     * renderBg and filled only by the factory dashboard, so other facility types never show a
     * stale tooltip.
     */
    private ItemStack productPreview = ItemStack.EMPTY;
    /**
     * Screen position of the preview item, used as a 16 by 16 hover box in render.
     */
    private int productPreviewX;
    private int productPreviewY;

    public FacilityControllerScreen(FacilityControllerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // Matches the y offset where renderBg draws the inventory title by hand; renderLabels is
        // empty, so the base label drawing never runs.
        this.inventoryLabelY = 266;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render runs renderBg first, which refreshes productPreview, so the tooltip check
        // below sees the current frame's preview.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        // The preview is not a real slot, so its tooltip is drawn here by hand whenever the cursor
        // is inside its 16 by 16 box.
        if (!this.productPreview.isEmpty()
                && GuiHelper.isHovered(mouseX, mouseY, this.productPreviewX, this.productPreviewY, 16, 16)) {
            graphics.renderTooltip(this.font, this.productPreview, mouseX, mouseY);
        }
    }

    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        super.renderSlot(graphics, slot);
    }

    /**
     * Left empty to suppress the default title and inventory labels; all text is drawn in renderBg
     * at absolute screen coordinates.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Cleared before any drawing, so that when the level is missing or the block is not a
        // factory, render shows no preview tooltip.
        this.productPreview = ItemStack.EMPTY;

        GuiHelper.drawBackground(graphics, x, y, this.imageWidth, this.imageHeight);
        GuiHelper.drawHeader(graphics, this.font, x, y, this.imageWidth, "FACILITY CONTROL DASHBOARD");

        int contentY = y + 22;
        // The content panel starts below the 22-pixel header and stops 8 pixels above the bottom
        // edge: 376 - 22 - 8 = 346 pixels tall.
        int panelH = this.imageHeight - 22 - 8;
        GuiHelper.drawPanel(graphics, x + 4, contentY, this.imageWidth - 8, panelH);

        graphics.drawString(this.font, this.playerInventoryTitle, x + 8, y + 266, 0xFFCCCCCC);
        // Three rows of 18-pixel slots span 276 to 330; the hotbar row at 334 leaves a 4-pixel
        // gap.
        GuiHelper.drawSlotGrid(graphics, x + 8, y + 276, 9, 3);
        GuiHelper.drawSlotGrid(graphics, x + 8, y + 334, 9, 1);

        Minecraft mc = Minecraft.getInstance();
        // Without a client level, only the frame and the inventory grid are drawn.
        if (mc.level == null) return;
        // Reads the client copy of the block entity at the menu's position, so the displayed
        // values are whatever has been synced to the client.
        BlockEntity be = mc.level.getBlockEntity(menu.getBlockPos());

        // Type checks run in order and the first match picks the dashboard; an unrecognised or
        // missing block entity falls through to the unlinked message.
        if (be instanceof CommandCenterBlockEntity commandCenter) {
            renderCommandCenterDashboard(graphics, x, contentY, mouseX, mouseY, commandCenter);
        } else if (be instanceof SupplyDepotBlockEntity depot) {
            renderSupplyDepotDashboard(graphics, x, contentY, depot);
        } else if (be instanceof BaseFactoryBlockEntity factory) {
            renderFactoryDashboard(graphics, x, contentY, mouseX, mouseY, factory);
        } else {
            graphics.drawString(this.font, Component.literal("▶ Controller Online"), x + 16, contentY + 12, 0xFF00FF00);
            graphics.drawString(this.font, Component.literal("No facility linked to this controller."), x + 16, contentY + 28, 0xFF888888);
            graphics.drawString(this.font, Component.literal("Right-click a facility block to manage it."), x + 16, contentY + 44, 0xFF888888);
        }
    }

    /**
     * Draws the depot's link state, energy reserve, three stock cards and service status, plus a
     * frame for its one-row logistics inventory.
     */
    private void renderSupplyDepotDashboard(GuiGraphics graphics, int gx, int gy, SupplyDepotBlockEntity depot) {
        int x = gx + 8;
        int y = gy + 8;
        int panelW = this.imageWidth - 24;

        // The depot counts as online whenever any energy is stored; this one flag drives both the
        // status dot and the service message.
        boolean online = depot.getStoredEnergy() > 0;
        GuiHelper.drawStatBox(graphics, this.font, x, y, panelW, 42,
                "FORWARD LOGISTICS NODE",
                depot.isBackboneLinked() ? "BACKBONE LINKED" : "FIELD RESERVE",
                depot.isBackboneLinked() ? 0xFF00FF00 : 0xFFFFAA00);
        graphics.drawString(this.font,
                Component.literal("Nation: " + GuiHelper.fitText(this.font,
                        depot.getOwningNationName().isEmpty() ? "Unbound" : depot.getOwningNationName(), 150)),
                x + 8, y + 18, 0xFFCCCCCC);

        int energyY = y + 50;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, energyY, 120, "MOBILE ENERGY RESERVE");
        // The fill fraction is stored energy over the fixed depot capacity; for example, half
        // capacity gives a bar half filled on the red-to-green gradient.
        GuiHelper.drawProgressBarGradient(graphics, x, energyY + 14, panelW, 10,
                (float) depot.getStoredEnergy() / SupplyDepotBlockEntity.ENERGY_CAPACITY, 0xFFFF4444, 0xFF00FF00);
        String energy = depot.getStoredEnergy() + " / " + SupplyDepotBlockEntity.ENERGY_CAPACITY + " FE";
        // Right-aligns the text 4 pixels inside the bar by subtracting its measured width.
        graphics.drawString(this.font, Component.literal(energy), x + panelW - this.font.width(energy) - 4, energyY + 12, 0xFFCCCCCC);

        int stockY = energyY + 34;
        // Three equal cards with 6-pixel gaps: (236 - 12) / 3 = 74 pixels each, placed at x, x +
        // 80 and x + 160.
        int cardW = (panelW - 12) / 3;
        GuiHelper.drawStatBox(graphics, this.font, x, stockY, cardW, 40, "REPAIR", depot.getRepairStock() + " Scrap", 0xFFFFAA00);
        GuiHelper.drawStatBox(graphics, this.font, x + cardW + 6, stockY, cardW, 40, "FUEL", depot.getFuelStock() + " Units", 0xFF00FF00);
        GuiHelper.drawStatBox(graphics, this.font, x + (cardW + 6) * 2, stockY, cardW, 40, "AMMO", depot.getAmmunitionStock() + " Packs", 0xFF00FFCC);

        int serviceY = stockY + 48;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, serviceY, 125, "AUTOMATED FIELD SERVICE");
        GuiHelper.drawStatusDot(graphics, x + 4, serviceY + 14, online);
        graphics.drawString(this.font, Component.literal(online ? "REPAIR / REARM / RECHARGE ACTIVE" : "RESERVE DEPLETED — AMMO SERVICE ONLY"),
                x + 16, serviceY + 12, online ? 0xFF00FF00 : 0xFFFF4444);
        graphics.drawString(this.font, Component.literal("Services friendly forces within " + SupplyDepotBlockEntity.getLogisticsRange() + " blocks"),
                x + 4, serviceY + 26, 0xFF888888);
        graphics.drawString(this.font, Component.literal("Refined Fuel converts to " + String.format("%,d", org.dorvovan.kingdoms.Config.supplyDepotFuelEnergy) + " FE; Scrap repairs damage"),
                x + 4, serviceY + 38, 0xFF888888);
        // Only the label and slot frames are drawn here; the items themselves come from the menu's
        // slots through the base screen.
        graphics.drawString(this.font, Component.literal("LOGISTICS INVENTORY"), gx + 49, gy + 174, 0xFF888888);
        GuiHelper.drawSlotGrid(graphics, gx + 49, gy + 186, 9, 1);
    }

    /**
     * Draws the command center's role, map and alert buttons, territory stats, grid reserve, radar
     * and depot status, and then either war campaign details or command hints.
     */
    private void renderCommandCenterDashboard(GuiGraphics graphics, int gx, int gy, int mouseX, int mouseY,
                                              CommandCenterBlockEntity commandCenter) {
        int x = gx + 8;
        int y = gy + 8;
        int panelW = this.imageWidth - 24;

        String nationName = commandCenter.getOwningNationName();
        // An empty nation name means unbound. This flag picks the header text and draws the map
        // and alert buttons disabled, and mouseClicked applies the same test before sending
        // anything.
        boolean bound = !nationName.isEmpty();
        String commandRole = !bound ? "UNBOUND"
                : commandCenter.isPrimaryCapital() ? "NATIONAL CAPITAL" : "REGIONAL COMMAND";
        int commandRoleColor = !bound ? 0xFFFFAA00
                : commandCenter.isPrimaryCapital() ? 0xFF00FFCC : 0xFF00FF00;

        // ── Nation Header ──────────────────────────────────────────────────────
        GuiHelper.drawStatBox(graphics, this.font, x, y, panelW, 42,
                "COMMAND CENTER STATUS",
                commandRole,
                commandRoleColor);
        if (bound) {
            graphics.drawString(this.font, Component.literal("Nation: " + GuiHelper.fitText(this.font, nationName, 112)),
                    x + 8, y + 18, 0xFFCCCCCC);
        } else {
            graphics.drawString(this.font, Component.literal("Place while in a nation to auto-bind"),
                    x + 8, y + 18, 0xFF888888);
        }

        // These rectangles are repeated in mouseClicked as x + 8 + (imageWidth - 24) - 132 and y +
        // 22 + 8 + 11, so both must change together.
        int mapBtnX = x + panelW - 132;
        int mapBtnY = y + 11;
        boolean mapHovered = GuiHelper.isHovered(mouseX, mouseY, mapBtnX, mapBtnY, 60, 20);
        GuiHelper.drawButton(graphics, this.font, mapBtnX, mapBtnY, 60, 20, "MAP", mapHovered, bound);

        int alertBtnX = x + panelW - 66;
        // The unread count comes from the client's cached nation snapshot and falls back to 0 when
        // no snapshot is present, which shows the plain ALERTS label.
        int unreadAlerts = ClientNationData.getPlayerNation()
                .map(snapshot -> snapshot.unreadAlertCount())
                .orElse(0);
        boolean alertHovered = GuiHelper.isHovered(mouseX, mouseY, alertBtnX, mapBtnY, 62, 20);
        GuiHelper.drawButton(graphics, this.font, alertBtnX, mapBtnY, 62, 20,
                unreadAlerts > 0 ? "ALERTS " + unreadAlerts : "ALERTS", alertHovered, bound);

        // ── Territory Stats ───────────────────────────────────────────────────
        int statsY = y + 50;
        // Two cards with an 8-pixel gap: (236 - 8) / 2 = 114 pixels each.
        int cardW = (panelW - 8) / 2;
        GuiHelper.drawStatBox(graphics, this.font, x, statsY, cardW, 40, "TERRITORY RADIUS",
                commandCenter.getTerritoryRadiusChunks() + " chunks", 0xFF00FFCC);
        GuiHelper.drawStatBox(graphics, this.font, x + cardW + 8, statsY, cardW, 40, "PROTECTION",
                org.dorvovan.kingdoms.Config.protectTerritory ? "ENABLED" : "DISABLED",
                org.dorvovan.kingdoms.Config.protectTerritory ? 0xFF00FF00 : 0xFFFF4444);

        // ── Energy ────────────────────────────────────────────────────────────
        int reserveY = statsY + 48;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, reserveY, 100, "GRID RESERVE");
        // The bar shows stored energy as a fraction of the current tier's capacity, read from the
        // block entity at draw time.
        float storedFraction = (float) commandCenter.getStoredEnergy()
                / commandCenter.getTier().getEnergyCapacity();
        GuiHelper.drawProgressBarGradient(graphics, x, reserveY + 14, panelW, 10, storedFraction,
                0xFFFF4444, 0xFF00FF00);
        String reserveText = commandCenter.getStoredEnergy() + " FE";
        graphics.drawString(this.font, Component.literal(reserveText),
                x + panelW - this.font.width(reserveText) - 4, reserveY + 12, 0xFFCCCCCC);

        // ── Grid Status ───────────────────────────────────────────────────────
        int statusY = reserveY + 34;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, statusY, 120, "GRID DISTRIBUTION");
        boolean operational = commandCenter.getStoredEnergy() > 0;
        GuiHelper.drawStatusDot(graphics, x + 4, statusY + 14, operational);
        if (operational) {
            graphics.drawString(this.font, Component.literal("POWER AVAILABLE TO LOCAL FACTORIES"),
                    x + 16, statusY + 12, 0xFF00FF00);
        } else {
            graphics.drawString(this.font, Component.literal("GRID RESERVE DEPLETED"),
                    x + 16, statusY + 12, 0xFFFF4444);
        }
        int radars = commandCenter.getActiveRadarStations();
        int contacts = commandCenter.getDetectedRadarContacts();
        // Colour priority: any detected contact shows red, otherwise online radars show green,
        // otherwise grey. For example, 2 radars and 0 contacts prints RADAR: 2 ONLINE | CONTACTS:
        // 0 in green.
        String radarStatus = radars == 0 ? "RADAR: OFFLINE" : "RADAR: " + radars + " ONLINE  |  CONTACTS: " + contacts;
        graphics.drawString(this.font, Component.literal(radarStatus),
                x + 16, statusY + 24, contacts > 0 ? 0xFFFF4444 : radars > 0 ? 0xFF00FF00 : 0xFF888888);
        int depots = commandCenter.getActiveSupplyDepots();
        String depotStatus = "FORWARD DEPOTS: " + depots + "  |  +"
                + org.dorvovan.kingdoms.Config.supplyDepotGridRange + " BLOCK REACH";
        graphics.drawString(this.font, Component.literal(depotStatus),
                x + 4, statusY + 38, depots > 0 ? 0xFF00FF00 : 0xFF888888);

        int infoY = statusY + 50;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, infoY, 120,
                commandCenter.hasActiveCampaign() ? "ACTIVE WAR CAMPAIGN" : "NATION COMMANDS");
        int lineY = infoY + 14;
        // During a campaign the capital is reported EXPOSED once the enemy score reaches the
        // configured victory score, for example enemy 100 against a goal of 100; with no campaign,
        // three command hints are listed instead.
        String[] commands = commandCenter.hasActiveCampaign()
                ? new String[]{
                "Enemy: " + commandCenter.getCampaignOpponentName(),
                "War score: " + commandCenter.getCampaignOwnScore() + " / "
                        + commandCenter.getCampaignEnemyScore()
                        + "  (Goal " + org.dorvovan.kingdoms.Config.warVictoryScore + ")",
                "Capital: " + (commandCenter.getCampaignEnemyScore()
                        >= org.dorvovan.kingdoms.Config.warVictoryScore ? "EXPOSED" : "SECURE")}
                : new String[]{"/nation claim - Claim current chunk",
                "/nation invite <player> - Invite member",
                "/nation declare-war <nation> - Attack"};
        for (String cmd : commands) {
            // Only the EXPOSED line is highlighted red, and only while a campaign is active; every
            // other line is grey and lines are spaced 11 pixels apart.
            int color = commandCenter.hasActiveCampaign() && cmd.contains("EXPOSED") ? 0xFFFF4444 : 0xFF888888;
            graphics.drawString(this.font, Component.literal(cmd), x + 4, lineY, color);
            lineY += 11;
        }
    }

    /**
     * Draws the factory's tier, integrity, manufacturing status with an ETA or a suspension
     * reason, the product and queue selectors, the slot frames and the upgrade button.
     */
    private void renderFactoryDashboard(GuiGraphics graphics, int gx, int gy, int mouseX, int mouseY,
                                        BaseFactoryBlockEntity factory) {
        int x = gx + 8;
        int y = gy + 8;
        int panelW = this.imageWidth - 24;

        FactoryTier tier = factory.getTier();
        GuiHelper.drawStatBox(graphics, this.font, x, y, panelW, 42,
                "FACILITY TIER",
                tier.name().toUpperCase(),
                0xFF00FFCC);
        graphics.drawString(this.font, Component.literal(
                        "Powered rate: " + tier.getSpeedMultiplier() + "x  |  Fabrication: " + tier.getFabricationRate()),
                x + 8, y + 18, 0xFF888888);

        int integrityY = y + 50;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, integrityY, 110, "STRUCTURAL INTEGRITY");
        float integrity = factory.getStructuralIntegrity();
        // Integrity is treated as a percentage: 80 and above is green, 50 up to 80 is amber, and
        // below 50 is red. For example, 65.0 gives amber text reading 65.0%.
        int healthColor = integrity >= 80 ? 0xFF00FF00 : integrity >= 50 ? 0xFFFFAA00 : 0xFFFF4444;
        GuiHelper.drawProgressBarGradient(graphics, x, integrityY + 14, panelW, 10, integrity / 100f,
                0xFFFF4444, 0xFF00FF00);
        String integrityText = String.format("%.1f%%", integrity);
        graphics.drawString(this.font, Component.literal(integrityText),
                x + panelW - this.font.width(integrityText) - 4, integrityY + 12, healthColor);

        int statusY = integrityY + 32;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, statusY, 120, "MANUFACTURING STATUS");
        boolean operational = factory.isOperational();
        GuiHelper.drawStatusDot(graphics, x + 4, statusY + 14, operational);
        if (operational) {
            graphics.drawString(this.font, Component.literal("MANUFACTURING IN PROGRESS"),
                    x + 16, statusY + 12, 0xFF00FF00);
            // Work per tick multiplies tier rate, tier speed, efficiency and a 1.5 overdrive
            // factor, floored at 0.01 so the division below never divides by zero. With rate 1,
            // speed 2, efficiency 0.5 and no overdrive, work is 1 per tick, and 200 remaining
            // progress gives ceil(200 / 1 / 20) = 10 seconds at 20 ticks per second.
            float workPerTick = Math.max(0.01f, tier.getFabricationRate() * tier.getSpeedMultiplier()
                    * factory.getEfficiencyRating() * (factory.isOverdriving() ? 1.5f : 1.0f));
            // The ETA is never shown below 1 second.
            int etaSeconds = Math.max(1, (int) Math.ceil(
                    (factory.getMaxProgress() - factory.getProgress()) / workPerTick / 20.0f));
            graphics.drawString(this.font, Component.literal("Efficiency: "
                            + String.format("%.0f", factory.getEfficiencyRating() * 100f) + "%  |  ETA " + etaSeconds + "s"),
                    x + 16, statusY + 24, 0xFF888888);
        } else {
            graphics.drawString(this.font, Component.literal("PRODUCTION SUSPENDED"),
                    x + 16, statusY + 12, 0xFFFF4444);
            // Reasons are checked in order, so an empty queue is reported even when integrity or
            // energy is also low. Integrity below 60 comes next, then an empty energy reserve,
            // then a generic materials or output message.
            String reason = factory.getQueuedOrders() <= 0 ? "Queue empty — add a production order"
                    : factory.getStructuralIntegrity() < 60.0f
                    ? "Integrity too low for safe operation"
                    : factory.getStoredEnergy() <= 0
                    ? "Energy reserve depleted"
                    : "Waiting for materials or output space";
            graphics.drawString(this.font, Component.literal(reason), x + 16, statusY + 24, 0xFF888888);
        }
        // A zero or negative max progress shows an empty bar instead of dividing by zero.
        GuiHelper.drawProgressBarGradient(graphics, x, statusY + 34, panelW, 5,
                factory.getMaxProgress() <= 0 ? 0.0f : (float) factory.getProgress() / factory.getMaxProgress(),
                0xFF00FFCC, 0xFF00FF00);

        int reqY = statusY + 42;
        GuiHelper.drawSectionHeaderAccent(graphics, this.font, x, reqY, 118, "PRODUCTION ORDER");
        // An upgrade is offered at 80 or more integrity below MK3. MK1 costs 8 fragments and any
        // other tier costs 16, though MK3 shows the maximum-tier text instead.
        boolean canUpgrade = integrity >= 80.0f && tier != FactoryTier.MK3;
        int upgradeFragmentCost = tier == FactoryTier.MK1 ? 8 : 16;

        int selectorY = reqY + 14;
        // The product arrows are enabled only when there is more than one product to cycle
        // through.
        boolean selectable = factory.getProductCount() > 1;
        GuiHelper.drawButton(graphics, this.font, x + 4, selectorY, 18, 18, "<",
                GuiHelper.isHovered(mouseX, mouseY, x + 4, selectorY, 18, 18), selectable);
        GuiHelper.drawButton(graphics, this.font, x + 120, selectorY, 18, 18, ">",
                GuiHelper.isHovered(mouseX, mouseY, x + 120, selectorY, 18, 18), selectable);
        // Missile factories use a fixed name, a fixed preview item and a fixed cost of 32 scrap
        // and 8 fragments instead of the selected-product lookups.
        String productName = factory instanceof MissileFactoryBlockEntity
                ? "Radar-Guided Missile"
                : factory.getSelectedProductName();
        graphics.drawString(this.font, Component.literal(GuiHelper.fitText(this.font, productName, 72)),
                x + 25, selectorY + 5, 0xFF00FFCC);
        // Other factories build the preview from the selected product's output, using the client
        // level and an empty string; a null product leaves no preview.
        ItemStack preview = factory instanceof MissileFactoryBlockEntity
                ? new ItemStack(ModItems.RADAR_GUIDED_MISSILE.get())
                : factory.getSelectedProduct() == null ? ItemStack.EMPTY
                : factory.getSelectedProduct().createOutput(Minecraft.getInstance().level, "");
        if (!preview.isEmpty()) {
            // A one-count copy keeps the preview from showing a stack count and leaves the source
            // stack untouched.
            this.productPreview = preview.copy();
            this.productPreview.setCount(1);
            this.productPreviewX = x + 100;
            this.productPreviewY = selectorY + 1;
            graphics.renderItem(this.productPreview, this.productPreviewX, this.productPreviewY);
        }
        // The queue buttons are enabled within 0 to 64 orders, the same bounds mouseClicked checks
        // before sending an adjustment.
        GuiHelper.drawButton(graphics, this.font, x + 146, selectorY, 18, 18, "-",
                GuiHelper.isHovered(mouseX, mouseY, x + 146, selectorY, 18, 18), factory.getQueuedOrders() > 0);
        GuiHelper.drawButton(graphics, this.font, x + 210, selectorY, 18, 18, "+",
                GuiHelper.isHovered(mouseX, mouseY, x + 210, selectorY, 18, 18), factory.getQueuedOrders() < 64);
        String queue = "Q " + factory.getQueuedOrders();
        graphics.drawCenteredString(this.font, Component.literal(queue), x + 187, selectorY + 5, 0xFFCCCCCC);
        int scrapCost = factory instanceof MissileFactoryBlockEntity ? 32 : factory.getSelectedProductScrapCost();
        int fragmentCost = factory instanceof MissileFactoryBlockEntity ? 8 : factory.getSelectedProductFragmentCost();
        graphics.drawString(this.font, Component.literal(scrapCost + " Scrap + " + fragmentCost + " Fragments"),
                x + 4, reqY + 36, 0xFFCCCCCC);

        graphics.drawString(this.font, Component.literal("INPUT"), gx + 154, gy + 174, 0xFF888888);
        graphics.drawString(this.font, Component.literal("OUT"), gx + 218, gy + 174, 0xFF888888);
        // Two input slot frames and one output frame; the item contents come from the menu's
        // slots.
        GuiHelper.drawSlot(graphics, gx + 154, gy + 186);
        GuiHelper.drawSlot(graphics, gx + 176, gy + 186);
        GuiHelper.drawSlot(graphics, gx + 220, gy + 186);
        String upgradeRequirement = tier == FactoryTier.MK3 ? "MAXIMUM FACTORY TIER"
                : "UPGRADE: " + upgradeFragmentCost + " Fragments | 80% integrity";
        graphics.drawString(this.font, Component.literal(upgradeRequirement),
                x + 4, gy + 202, canUpgrade ? 0xFF888888 : 0xFFFF4444);

        int btnY = gy + 218;
        // The upgrade button is centred at (260 - 180) / 2 = 40 pixels from the left edge, the
        // same spot mouseClicked tests.
        int btnX = gx + (this.imageWidth - 180) / 2;
        boolean upgradeHovered = GuiHelper.isHovered(mouseX, mouseY, btnX, btnY, 180, 18);
        GuiHelper.drawButton(graphics, this.font, btnX, btnY, 180, 18, "UPGRADE FACILITY TIER",
                upgradeHovered, canUpgrade);
    }

    /**
     * Maps left clicks on the drawn buttons to payloads sent to the server, returning true to
     * consume them; every other click, including slot clicks, goes to the base screen.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = this.leftPos;
        int y = this.topPos;
        // Same position as the upgrade button in renderFactoryDashboard: the content top (22) plus
        // 218.
        int btnY = y + 22 + 218;
        int btnX = x + (this.imageWidth - 180) / 2;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            BlockEntity be = mc.level.getBlockEntity(menu.getBlockPos());

            // Rebuilds the map button box: leftPos + 8 + 236 - 132 = leftPos + 112, at topPos +
            // 41.
            int mapBtnX = x + 8 + (this.imageWidth - 24) - 132;
            int mapBtnY = y + 22 + 8 + 11;
            // Clicks on the map and alert buttons count only when the command center is bound,
            // matching the disabled look drawn for an unbound one.
            if (button == 0 && be instanceof CommandCenterBlockEntity commandCenter
                    && !commandCenter.getOwningNationName().isEmpty()
                    && org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered(
                    (int) mouseX, (int) mouseY, mapBtnX, mapBtnY, 60, 20)) {
                PacketDistributor.sendToServer(new C2SOpenStrategicMapPayload(menu.getBlockPos()));
                return true;
            }

            int alertBtnX = x + 8 + (this.imageWidth - 24) - 66;
            if (button == 0 && be instanceof CommandCenterBlockEntity commandCenter
                    && !commandCenter.getOwningNationName().isEmpty()
                    && org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered(
                    (int) mouseX, (int) mouseY, alertBtnX, mapBtnY, 62, 20)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("open_alert_center", ""));
                return true;
            }

            if (button == 0 && be instanceof BaseFactoryBlockEntity factory && factory.getProductCount() > 1) {
                // y + 168 equals selectorY in the factory renderer (topPos + 30 + 50 + 32 + 42 +
                // 14). The arrow boxes at x + 12 and x + 128 are the rendered x + 4 and x + 120
                // after the 8-pixel content inset.
                int selectorY = y + 168;
                if (org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered(
                        (int) mouseX, (int) mouseY, x + 12, selectorY, 18, 18)) {
                    PacketDistributor.sendToServer(new C2SCycleFactoryProductPayload(menu.getBlockPos(), -1));
                    return true;
                }
                if (org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered(
                        (int) mouseX, (int) mouseY, x + 128, selectorY, 18, 18)) {
                    PacketDistributor.sendToServer(new C2SCycleFactoryProductPayload(menu.getBlockPos(), 1));
                    return true;
                }
            }

            if (button == 0 && be instanceof BaseFactoryBlockEntity factory) {
                int selectorY = y + 168;
                // The queue bounds are checked again here, so clicks on a button drawn as disabled
                // send nothing.
                if (org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered(
                        (int) mouseX, (int) mouseY, x + 154, selectorY, 18, 18) && factory.getQueuedOrders() > 0) {
                    PacketDistributor.sendToServer(new C2SAdjustFactoryQueuePayload(menu.getBlockPos(), -1));
                    return true;
                }
                if (org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered(
                        (int) mouseX, (int) mouseY, x + 218, selectorY, 18, 18) && factory.getQueuedOrders() < 64) {
                    PacketDistributor.sendToServer(new C2SAdjustFactoryQueuePayload(menu.getBlockPos(), 1));
                    return true;
                }
            }
        }

        // The upgrade hitbox is tested for every facility type, but a payload is sent only when
        // the block entity is a factory that is not a command center.
        if (button == 0 && org.dorvovan.kingdoms.client.gui.GuiHelper.isHovered((int) mouseX, (int) mouseY, btnX, btnY, 180, 18)
                && mc.level != null) {
            BlockEntity be = mc.level.getBlockEntity(menu.getBlockPos());
            if (be instanceof BaseFactoryBlockEntity && !(be instanceof CommandCenterBlockEntity)) {
                PacketDistributor.sendToServer(new C2SUpgradeFactoryPayload(menu.getBlockPos()));
                return true;
            }
        }
        // Clicks not handled above fall through, so slot interaction in the base container screen
        // keeps working.
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
