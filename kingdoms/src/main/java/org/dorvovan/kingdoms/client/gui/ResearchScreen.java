/*
 * Client screen for a research block's menu: it shows the research nodes of one category as a
 * two-column grid of cards, each with an unlock button, above the player's inventory. Categories
 * are read from ResearchRegistry in init and shown as a tab strip that scrolls sideways. Each
 * frame, renderBg rebuilds the sorted node list and the nation's completed set from
 * ClientNationData, lays out the cards, draws dependency lines, then records the hovered card so
 * render can draw a tooltip on top. mouseClicked repeats the same tab and grid geometry to turn a
 * click into a category switch or a C2SUnlockResearchPayload sent to the server.
 */
package org.dorvovan.kingdoms.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.menu.ResearchMenu;
import org.dorvovan.kingdoms.nation.ClientNationData;
import org.dorvovan.kingdoms.network.C2SUnlockResearchPayload;
import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;

public class ResearchScreen extends AbstractContainerScreen<ResearchMenu> {

    /**
     * Category whose nodes are shown; it must match ResearchNode.category() exactly, because it is
     * passed straight to ResearchRegistry.getByCategory and compared with equals in the tab loop.
     */
    private String selectedCategory = "Weapons";
    /**
     * Fallback tab list, used only when the registry yields no categories; applyDynamicCategories
     * otherwise replaces it.
     */
    private List<String> categories = List.of("Weapons", "Industry", "Vehicles", "Aviation", "Military", "Energy", "AE2", "AdvancedAE", "ExpandedAE", "AE2Wireless", "AEInfinityBooster");

    private static final int WIDTH = 330;
    private static final int HEIGHT = 366;
    private static final int MIN_TAB_WIDTH = 58;
    private static final int TAB_HEIGHT = 18;
    private static final int CARD_WIDTH = 144;
    private static final int CARD_HEIGHT = 54;
    private static final int COLS = 2;
    private static final int GAP_X = 14;
    private static final int GAP_Y = 8;
    /**
     * Offset from topPos of the divider line; cards whose bottom would pass RESEARCH_BOTTOM - 6
     * are neither drawn nor clickable.
     */
    private static final int RESEARCH_BOTTOM = 264;
    private static final int PLAYER_INVENTORY_Y = 278;
    /**
     * 278 + 3 rows × 18 px = 332, plus a 4 px gap, puts the hotbar row at 336.
     */
    private static final int HOTBAR_Y = 336;
    /**
     * Index into the card list of the card under the mouse, or -1 for none; it is reset at the
     * start of each render and set during renderBg.
     */
    private int hoveredNodeIndex = -1;
    private int hoveredUnlockIndex = -1;

    public ResearchScreen(ResearchMenu menu, Inventory playerInventory, Component title) {
        // The incoming title is discarded and an empty one is passed up, because the header text
        // is drawn by GuiHelper.drawHeader instead.
        super(menu, playerInventory, Component.nullToEmpty(""));

        // The size must be set here, before init, because AbstractContainerScreen.init centres
        // leftPos/topPos using imageWidth/imageHeight.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        this.inventoryLabelX = 8;
        // The "Inventory" label sits 10 px above the first player row, at 268.
        this.inventoryLabelY = PLAYER_INVENTORY_Y - 10;
        // init runs on every open and resize, so the tab list is rebuilt from the registry each
        // time.
        applyDynamicCategories();
    }

    private void applyDynamicCategories() {
        var dynamic = getDynamicCategories();
        // With an empty registry the built-in list stays, so the strip is never left without tabs.
        if (dynamic.isEmpty()) return;
        categories = dynamic;
        // The selection is kept when it still exists; otherwise the alphabetically first category
        // is chosen, because getDynamicCategories sorts.
        if (!categories.contains(selectedCategory)) {
            selectedCategory = categories.get(0);
        }
    }

    /**
     * Unlocked ids are stored as strings on the nation and parsed here; a player without a nation
     * gets an empty set, which shows every node as locked or available.
     */
    private Set<ResourceLocation> getCompletedResearch() {
        return ClientNationData.getPlayerNation()
            .map(n -> n.getUnlockedResearch().stream()
                .map(ResourceLocation::parse)
                .collect(Collectors.toSet()))
            .orElseGet(Set::of);
    }

    /**
     * Each category named by any registered node appears once, in natural String order, so
     * uppercase names sort before lowercase ones.
     */
    private List<String> getDynamicCategories() {
        return ResearchRegistry.getAll().stream()
            .map(ResearchNode::category)
            .distinct()
            .sorted()
            .collect(Collectors.toList());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Resetting before super.render lets renderBg, called from inside it, set the indices
        // fresh; a card that is no longer hovered therefore loses its tooltip the same frame.
        hoveredNodeIndex = -1;
        hoveredUnlockIndex = -1;
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it lies above slots and items.
        if (hoveredNodeIndex >= 0) {
            renderNodeTooltip(graphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        // Only render slots that belong to the player's inventory.
        if (slot.container == this.minecraft.player.getInventory()) {
            super.renderSlot(guiGraphics, slot);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        // Background
        GuiHelper.drawBackground(graphics, x, y, imageWidth, imageHeight);
        GuiHelper.drawHeader(graphics, font, x, y, imageWidth, "RESEARCH LABORATORY");

        // Category tabs
        drawCategoryTabs(graphics, x, y, mouseX, mouseY);

        // Research panel (research tree area)
        int contentY = y + 52;
        // Panel height is 260 - 52 = 208 px, so the panel ends at y + 260, just above the divider
        // at RESEARCH_BOTTOM.
        int contentH = 260 - (contentY - y);
        GuiHelper.drawPanel(graphics, x + 4, contentY, imageWidth - 8, contentH);

        graphics.drawString(font, Component.literal(selectedCategory.toUpperCase(Locale.ROOT) + "  //  RESEARCH PROJECTS"), x + 12, contentY + 6, getCategoryColor(selectedCategory));

        Set<ResourceLocation> completed = getCompletedResearch();
        List<ResearchNode> nodes = getNodesForSelectedCategory();

        // An empty category returns before the divider and slot grids are drawn, so the inventory
        // background is missing for that frame while the slots themselves still render.
        if (nodes.isEmpty()) {
            graphics.drawString(
                    font,
                    Component.literal("No research available in this category"),
                    x + imageWidth / 2 - 80,
                    y + imageHeight / 2,
                    0xAAAAAA,
                    false
            );
            return;
        }

        int nodeStartX = x + 12;
        // Cards start 20 px below the panel top, leaving space for the category title line.
        int nodeStartY = contentY + 20;

        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            ResearchNode node = nodes.get(i);
            // Row-major layout; for example i = 3 gives col 1, row 1, so the card sits 158 px
            // right and 62 px down from the first.
            int col = i % COLS;
            int row = i / COLS;
            int cx = nodeStartX + col * (CARD_WIDTH + GAP_X);
            int cy = nodeStartY + row * (CARD_HEIGHT + GAP_Y);
            // With contentY at y + 52, a row r card ends at y + 126 + 62r, which must stay at or
            // below y + 258, so only rows 0 to 2 (six cards) fit; later nodes are dropped and the
            // loop stops.
            if (cy + CARD_HEIGHT > y + RESEARCH_BOTTOM - 6) break;
            cards.add(new Card(node, cx, cy, CARD_WIDTH, CARD_HEIGHT));
        }

        // Draw dependency lines first so cards render above lines
        for (Card card : cards) {
            ResearchNode node = card.node;
            // A line is drawn only when the parent is also a visible card in this category;
            // parents from other categories or beyond the sixth card get no line.
            for (ResourceLocation parentId : node.parentNodeIds()) {
                cards.stream()
                        .filter(c -> c.node.id().equals(parentId))
                        .findFirst()
                        .ifPresent(parentCard ->
                                drawDependencyLine(graphics, parentCard, card, completed.contains(parentId)));
            }
        }

        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            int cx = card.x;
            int cy = card.y;

            boolean cardHovered = GuiHelper.isHovered(mouseX, mouseY, cx, cy, card.w, card.h);
            if (cardHovered) {
                // The index matches the node's position in getNodesForSelectedCategory, because
                // the cards are a prefix of that list in the same order; renderNodeTooltip relies
                // on this.
                hoveredNodeIndex = i;
            }

            ResearchNode node = card.node;
            boolean isCompleted = completed.contains(node.id());
            // A node with no parents is always parentsMet, because containsAll of an empty list is
            // true.
            boolean parentsMet = completed.containsAll(node.parentNodeIds());
            boolean isAvailable = !isCompleted && parentsMet;

            drawResearchCard(graphics, cx, cy, card.w, card.h, node, isCompleted, isAvailable, cardHovered);
            drawUnlockButton(graphics, cx, cy, card.w, card.h, node, isCompleted, isAvailable, cardHovered, i, mouseX, mouseY);
        }

        // Divider above player inventory
        int dividerY = y + RESEARCH_BOTTOM;
        graphics.fill(x + 8, dividerY, x + imageWidth - 8, dividerY + 1, 0xFF00AAFF);

        // Player inventory background
        GuiHelper.drawSlotGrid(graphics, x + 8, y + PLAYER_INVENTORY_Y, 9, 3);
        GuiHelper.drawSlotGrid(graphics, x + 8, y + HOTBAR_Y, 9, 1);
    }

    private float categoryScroll = 0f;
    private float targetCategoryScroll = 0f;
    private static final int TAB_SPACING = 4;
    private static final int SCROLL_PADDING = 6;

    /**
     * Lays the tabs out left to right at their natural widths, shifted left by categoryScroll and
     * clipped to a viewport inset by SCROLL_PADDING on each side (318 px wide for the 330 px
     * screen).
     */
    private void drawCategoryTabs(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        int tabY = y + 22;
        int viewportX = x + SCROLL_PADDING;
        int viewportWidth = imageWidth - (SCROLL_PADDING * 2);
        int contentWidth = getTabContentWidth();

        // Smooth scrolling
        categoryScroll += (targetCategoryScroll - categoryScroll) * 0.25f;

        float maxScroll = Math.max(0, contentWidth - viewportWidth);
        // Clamping here as well covers a list that shrank after a resize, which could leave the
        // offset past the new maximum.
        categoryScroll = Mth.clamp(categoryScroll, 0, maxScroll);

        // Enable scissor for clipping
        graphics.enableScissor(viewportX, tabY, viewportX + viewportWidth, tabY + TAB_HEIGHT);

        int tabX = viewportX - (int) categoryScroll;

        for (String category : categories) {
            int tabWidth = getTabWidth(category);

            // Only render visible tabs
            if (tabX + tabWidth < viewportX || tabX > viewportX + viewportWidth) {
                tabX += tabWidth + TAB_SPACING;
                continue;
            }

            boolean active = category.equals(selectedCategory);
            boolean hovered = !active && GuiHelper.isHovered(mouseX, mouseY, tabX, tabY, tabWidth, TAB_HEIGHT);

            GuiHelper.drawTabButton(graphics, font, tabX, tabY, tabWidth, TAB_HEIGHT, category, active);

            if (hovered) {
                graphics.fill(tabX, tabY, tabX + tabWidth, tabY + TAB_HEIGHT, 0x22FFFFFF);
            }

            tabX += tabWidth + TAB_SPACING;
        }

        graphics.disableScissor();

        // Draw fade edges
        if (categoryScroll > 0) {
            graphics.fillGradient(viewportX, tabY, viewportX + 12, tabY + TAB_HEIGHT, 0xAA000000, 0x00000000);
        }
        if (categoryScroll < maxScroll) {
            graphics.fillGradient(viewportX + viewportWidth - 12, tabY, viewportX + viewportWidth, tabY + TAB_HEIGHT, 0x00000000, 0xAA000000);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int tabY = this.topPos + 22;

        // Prüfen ob Mouse über Tabs ist
        if (mouseY >= tabY && mouseY <= tabY + TAB_HEIGHT) {

            int viewportWidth = imageWidth - (SCROLL_PADDING * 2);
            int contentWidth = getTabContentWidth();

            float maxScroll = Math.max(0, contentWidth - viewportWidth);

            // Each wheel notch shifts the target by 30 px; a positive scrollY (wheel up) lowers
            // the target and reveals tabs to the left.
            targetCategoryScroll -= (float) scrollY * 30f;

            targetCategoryScroll = Mth.clamp(
                    targetCategoryScroll,
                    0,
                    maxScroll
            );

            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawResearchCard(GuiGraphics graphics, int x, int y, int width, int height, ResearchNode node, boolean isCompleted, boolean isAvailable, boolean hovered) {
        // Modern card shading with higher contrast per state
        int cardBg = isCompleted
            ? 0xFF0F2A1A
            : (isAvailable ? 0xFF1C2836 : 0xFF241A1A);
        graphics.fill(x, y, x + width, y + height, cardBg);
        // Hover highlight wins over the state colour, so a hovered completed card shows blue
        // instead of green.
        int borderColor = hovered
            ? 0xFF00AAFF
            : (isCompleted ? 0xFF00FF00 : (isAvailable ? 0xFF2A3A4E : 0xFF552222));
        graphics.renderOutline(x, y, width, height, borderColor);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, isCompleted ? 0x4400FF00 : 0x33FFFFFF);

        // Category/status accent lane on the left side.
        int categoryColor = getCategoryColor(selectedCategory);
        graphics.fill(x, y, x + 3, y + height, isCompleted ? 0xFF00FF00 : (isAvailable ? categoryColor : 0xFF888888));

        // The 16 px subtracted keeps the name clear of the 3 px accent lane at the left and of the
        // right edge; on a 144 px card the name gets 128 px.
        String nodeName = fitText(node.name(), width - 16);
        graphics.drawString(font, Component.literal(nodeName), x + 8, y + 6, isCompleted ? 0xFF00FF00 : 0xFFFFFFFF);

        String status = isCompleted ? "UNLOCKED" : (isAvailable ? "AVAILABLE" : "LOCKED");
        int statusColor = isCompleted ? 0xFF00FF00 : (isAvailable ? 0xFFFFAA00 : 0xFFFF4444);
        // The status is right-aligned 6 px from the card's edge, on the same line as the time text
        // on the left.
        graphics.drawString(font, Component.literal(status), x + width - 6 - font.width(status), y + 29, statusColor);

        graphics.drawString(
            font,
            Component.literal("S: " + node.scrapCost() + "  |  F: " + node.techFragmentCost()),
            x + 8,
            y + 20,
            0xFFCCCCCC
        );

        graphics.drawString(
            font,
            Component.literal("Time: " + formatTime(node.researchTimeSeconds())),
            x + 8,
            y + 29,
            0xFF888888
        );
    }

    /**
     * The button is drawn enabled only when the node is available, which matches the condition
     * mouseClicked checks before sending an unlock request.
     */
    private void drawUnlockButton(GuiGraphics graphics, int cx, int cy, int cardW, int cardH, ResearchNode node, boolean isCompleted, boolean isAvailable, boolean cardHovered, int cardIndex, int mouseX, int mouseY) {
        int btnX = cx + 8;
        int btnY = cy + 38;
        int btnW = cardW - 16;
        int btnH = 13;
        boolean btnHovered = GuiHelper.isHovered(mouseX, mouseY, btnX, btnY, btnW, btnH);
        // hoveredUnlockIndex records the hovered button on the same per-frame basis as
        // hoveredNodeIndex.
        if (btnHovered) hoveredUnlockIndex = cardIndex;
        GuiHelper.drawButton(graphics, font, btnX, btnY, btnW, btnH, isCompleted ? "LEARNED" : "UNLOCK", btnHovered, isAvailable);
    }

    private void drawDependencyLine(GuiGraphics graphics, Card parent, Card child, boolean parentUnlocked) {
        // Green when the parent is already researched, red while it is still missing.
        int color = parentUnlocked ? 0xFF20C977 : 0xFFB33A4A;

        // Cards in the same row are joined by a 2 px horizontal line at mid height; min/max lets
        // the line run either way between the columns.
        if (parent.y == child.y) {
            int startX = parent.x + parent.w;
            int endX = child.x;
            int lineY = parent.y + parent.h / 2;
            graphics.fill(Math.min(startX, endX), lineY, Math.max(startX, endX), lineY + 2, color);
            return;
        }

        int startX = parent.x + parent.w / 2;
        int startY = parent.y + parent.h;
        int endX = child.x + child.w / 2;
        int endY = child.y;
        // The elbow sits halfway between the parent's bottom and the child's top, but never less
        // than 4 px below the parent; for parent bottom 126 and child top 134 it lands at 130.
        int elbowY = startY + Math.max(4, (endY - startY) / 2);

        graphics.fill(startX, startY, startX + 2, elbowY + 2, color);
        graphics.fill(Math.min(startX, endX), elbowY, Math.max(startX, endX) + 2, elbowY + 2, color);
        graphics.fill(endX, elbowY, endX + 2, endY, color);
    }

    /**
     * Rebuilds the node list rather than using the render-time cards, which works because
     * hoveredNodeIndex indexes the same sorted list; the bounds check guards against the list
     * changing between frames.
     */
    private void renderNodeTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        List<ResearchNode> nodes = getNodesForSelectedCategory();
        if (hoveredNodeIndex < 0 || hoveredNodeIndex >= nodes.size()) return;

        ResearchNode node = nodes.get(hoveredNodeIndex);
        var completed = getCompletedResearch();
        boolean isCompleted = completed.contains(node.id());
        boolean parentsMet = completed.containsAll(node.parentNodeIds());

        List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        // Section-sign codes set legacy formatting colours, such as §b aqua for the name and §7
        // gray for values.
        lines.add(net.minecraft.network.chat.Component.literal("\u00a7b" + node.name()));
        lines.add(net.minecraft.network.chat.Component.literal("\u00a77" + node.description()));
        lines.add(net.minecraft.network.chat.Component.literal("\u00a78Category: \u00a77" + node.category()));
        lines.add(net.minecraft.network.chat.Component.literal("\u00a78Scrap: \u00a77" + node.scrapCost() + "\u00a78 | Fragments: \u00a77" + node.techFragmentCost()));
        lines.add(net.minecraft.network.chat.Component.literal("\u00a78Research time: \u00a77" + formatTime(node.researchTimeSeconds())));
        if (node.isHighRisk()) {
            lines.add(net.minecraft.network.chat.Component.literal("\u00a7c\u26a0 High instability risk"));
        }
        // The requirement list appears only for nodes still blocked, with each parent green or red
        // by its own state; a parent missing from the registry is shown by its id path.
        if (!isCompleted && !parentsMet) {
            lines.add(net.minecraft.network.chat.Component.literal("\u00a7cRequires:"));
            for (ResourceLocation parentId : node.parentNodeIds()) {
                String parentName = ResearchRegistry.get(parentId)
                        .map(ResearchNode::name)
                        .orElse(parentId.getPath());
                boolean have = completed.contains(parentId);
                lines.add(net.minecraft.network.chat.Component.literal((have ? "\u00a7a" : "\u00a7c") + " - " + parentName));
            }
        }
        if (!node.unlockedBlueprints().isEmpty()) {
            lines.add(net.minecraft.network.chat.Component.literal("\u00a7aUnlocks blueprints:"));
            for (ResourceLocation bp : node.unlockedBlueprints()) {
                lines.add(net.minecraft.network.chat.Component.literal("\u00a77 - " + bp.getPath()));
            }
        }

        graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
    }

    /**
     * Durations below a minute are shown in seconds, whole minutes without seconds; for example 59
     * → "59s", 120 → "2m", 125 → "2m 5s".
     */
    private String formatTime(int seconds) {
        if (seconds < 60) return seconds + "s";
        int minutes = seconds / 60;
        int rem = seconds % 60;
        return rem == 0 ? minutes + "m" : minutes + "m " + rem + "s";
    }

    private int getCategoryColor(String category) {
        // Matching ignores case, so registry categories with any capitalisation get the same
        // colour; unknown ones fall to the default.
        return switch (category.toLowerCase(Locale.ROOT)) {
            case "weapons" -> 0xFFFF4444;      // warm red
            case "industry" -> 0xFFFFAA00;     // gold
            case "vehicles" -> 0xFF00AAFF;     // sky blue
            case "aviation" -> 0xFFFF88CC;     // pink
            case "military" -> 0xFF00FF88;     // teal-green
            case "energy" -> 0xFFFFAA44;       // light orange
            case "ae2" -> 0xFF8844FF;          // AE2 purple
            case "advancedae" -> 0xFFAA66FF;   // AdvancedAE purple
            case "expandedae" -> 0xFF66AACC;   // ExpandedAE steel blue
            case "ae2wireless" -> 0xFF44CCAA;  // AE2Wireless teal
            case "aeinfinitybooster" -> 0xFFFFAA44; // reuse energy color
            default -> 0xFF00FFCC;             // aqua
        };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = this.leftPos;
        int y = this.topPos;

        // Explicit per-tab hit detection using the same positions as drawCategoryTabs
        int tabY = y + 22;
        // Tab positions are rebuilt with the current eased categoryScroll, the same value
        // drawCategoryTabs last drew with, so hit boxes match what is shown.
        int tabX = x + SCROLL_PADDING - (int) categoryScroll; // start after scroll padding and adjust for scroll

        for (String category : categories) {
            int tabWidth = getTabWidth(category);
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, tabX, tabY, tabWidth, TAB_HEIGHT)) {
                // Switching category needs no further state reset, because cards, hover indices
                // and tooltips are all rebuilt from selectedCategory on the next frame.
                selectedCategory = category;
                return true;
            }
            tabX += tabWidth + TAB_SPACING;
        }

        // Research Buttons
        var completed = getCompletedResearch();
        List<ResearchNode> nodes = getNodesForSelectedCategory();

        int contentY = y + 52;
        int nodeStartX = x + 12;
        int nodeStartY = contentY + 20;

        for (int i = 0; i < nodes.size(); i++) {
            ResearchNode node = nodes.get(i);
            int col = i % COLS;
            int row = i / COLS;

            int cx = nodeStartX + col * (CARD_WIDTH + GAP_X);
            int cy = nodeStartY + row * (CARD_HEIGHT + GAP_Y);

            // Cards below the research area are not drawn, so their buttons must not react
            if (cy + CARD_HEIGHT > y + RESEARCH_BOTTOM - 6) {
                break;
            }

            int btnX = cx + 8;
            int btnY = cy + 38;
            int btnW = CARD_WIDTH - 16;
            int btnH = 13;
            boolean isCompleted = completed.contains(node.id());
            boolean parentsMet = completed.containsAll(node.parentNodeIds());

            // Only an available node reacts; clicks on learned or locked cards fall through. The
            // completed set is not changed locally, so the card turns to UNLOCKED only once
            // ClientNationData reports the node.
            if (!isCompleted && parentsMet && GuiHelper.isHovered((int) mouseX, (int) mouseY, btnX, btnY, btnW, btnH)) {
                // The request carries the block's position and the node id; the server side
                // decides whether the unlock happens.
                PacketDistributor.sendToServer(
                        new C2SUnlockResearchPayload(this.menu.getBlockEntity().getBlockPos(), node.id())
                );
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private List<ResearchNode> getNodesForSelectedCategory() {
        // A mutable copy is needed because the list is sorted in place below.
        List<ResearchNode> nodes = new java.util.ArrayList<>(ResearchRegistry.getByCategory(selectedCategory));
        // Collectors.toMap throws IllegalStateException if two nodes in the category share an id.
        Map<ResourceLocation, ResearchNode> byId = nodes.stream().collect(Collectors.toMap(ResearchNode::id, node -> node));
        Map<ResourceLocation, Integer> depth = new HashMap<>();

        // Every node starts at depth 0, so depth.get in the comparator never returns null.
        for (ResearchNode node : nodes) {
            depth.put(node.id(), 0);
        }

        // Simple longest-path approximation; enough for stable visual tail ordering.
        for (int pass = 0; pass < nodes.size(); pass++) {
            for (ResearchNode node : nodes) {
                int tier = node.parentNodeIds().stream()
                        .filter(byId::containsKey)
                        .mapToInt(parent -> depth.getOrDefault(parent, 0) + 1)
                        .max()
                        .orElse(0);
                depth.put(node.id(), tier);
            }
        }

        // Roots come first, then deeper tiers, with names ordering nodes of equal depth so the
        // layout is stable from frame to frame.
        nodes.sort(Comparator
                .comparingInt((ResearchNode node) -> depth.get(node.id()))
                .thenComparing(ResearchNode::name));
        return nodes;
    }

    private int getTabWidth(String category) {
        // Each tab gets its text width plus 18 px of padding, but at least 58 px.
        return Math.max(MIN_TAB_WIDTH, this.font.width(category) + 18);
    }

    private String fitText(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int end = text.length();
        // Characters are trimmed from the end until the text plus "..." fits; if even one
        // character is too wide, only "..." is returned.
        while (end > 0 && this.font.width(text.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + ellipsis;
    }

    /**
     * Total strip width is the sum of tab widths plus one 4 px gap between each pair of
     * neighbours; an empty list gives 0.
     */
    private int getTabContentWidth() {
        return categories.stream()
                .mapToInt(this::getTabWidth)
                .sum()
                + Math.max(0, categories.size() - 1) * TAB_SPACING;
    }

    /**
     * Holds a node with its on-screen rectangle for one frame, so dependency lines can find a
     * parent's position by node id.
     */
    private record Card(ResearchNode node, int x, int y, int w, int h) {
    }
}
