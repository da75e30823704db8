/*
 * Renders and drives one client-side dashboard for the player's nation. It covers a no-nation
 * prompt with invitations, a three-step founding wizard, and six tabs: status, provinces,
 * diplomacy, operations, roster and alerts. Each frame, render reads the cached ClientNationData
 * snapshot, while the click, typing, key and scroll handlers change only local selection, paging
 * and text fields that the next frame draws. Requests leave as C2SNationActionPayload (an action
 * name plus a pipe-joined argument) or C2SCreateNationPayload, and results appear only when a
 * later snapshot arrives. Hit boxes in mouseClicked repeat the render coordinates, so both must
 * change together.
 */
package org.dorvovan.kingdoms.client.gui;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.ClientNationData;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationInvitationSnapshot;
import org.dorvovan.kingdoms.nation.NationSnapshot;
import org.dorvovan.kingdoms.nation.NationalAlert;
import org.dorvovan.kingdoms.network.C2SCreateNationPayload;
import org.dorvovan.kingdoms.network.C2SNationActionPayload;

/**
 * Strategic national command interface. Action availability shown here mirrors
 * the latest server snapshot; the server re-checks every request.
 */
public class NationDashboardScreen extends Screen {

    /**
     * Index into tabTitles that picks the renderer in render and the click branch in mouseClicked.
     * Index 5 is the alerts tab, which the alerts constructor flag, the Status quick action and
     * the unread badge all refer to by number.
     */
    private int activeTab = 0;
    /**
     * Tab labels in display order. Their count sets the tab width, so with six titles each tab is
     * (320 - 12) / 6 = 51 pixels wide. Reordering them means reordering the activeTab branches in
     * render and mouseClicked as well.
     */
    private final String[] tabTitles = {"Status", "Province", "Foreign", "Ops", "Roster", "Alerts"};

    /**
     * Fixed panel size. Both render and mouseClicked center it with (width - GUI_WIDTH) / 2 and
     * (height - GUI_HEIGHT) / 2, so every hit box in the file is an offset from that same corner.
     */
    private static final int GUI_WIDTH = 320;
    private static final int GUI_HEIGHT = 280;

    /** Inline nation-founding wizard state. */
    private boolean showCreationForm = false;
    /**
     * Wizard page: 0 is identity, 1 is capital and 2 is ratify. Clicks on the step tabs only move
     * it backward. It moves forward only through the ready-gated CONTINUE button or key code 257,
     * and it drops one step through BACK or key code 256.
     */
    private int creationStep = 0;
    /**
     * Banner color kept as a plain RGB value without an alpha byte. Drawing code ORs in 0xFF000000
     * so the color renders opaque, and this raw value is what C2SCreateNationPayload carries.
     * beginCreationWizard resets it to the first palette entry.
     */
    private int selectedNationColor = 0x2E86DE;
    /**
     * Set when the screen was opened straight into the wizard. Cancelling from step 0 then closes
     * the whole screen instead of falling back to the no-nation prompt.
     */
    private final boolean openDirectlyToCreation;

    /**
     * Founding palette laid out six per row. Swatch i sits at column i % 6 and row i / 6, so index
     * 7 lands in row 1, column 1. renderCreationForm and the wizard branch of mouseClicked both
     * repeat this grid math: 47-pixel column pitch, 27-pixel row pitch and 40 by 20 swatches.
     */
    private static final int[] FOUNDING_COLORS = {
            0x2E86DE, 0x17A589, 0x28B463, 0xD4AC0D, 0xE67E22, 0xC0392B,
            0x8E44AD, 0xD252B9, 0x566573, 0xAAB7B8, 0x6E4B3A, 0xF4D03F
    };

    /**
     * Nation name exactly as typed, spaces included. Validation, the preview and the create
     * payload all trim it first, while charTyped caps its untrimmed length at
     * Config.maxNationNameLength.
     */
    private String nationNameInput = "";
    private boolean nameInputFocused = false;
    /**
     * Map key of the nation chosen on the Foreign tab. It stays empty until renderDiplomacyTab
     * defaults it to the first sorted target, and it is the argument sent with declare_war and
     * make_peace.
     */
    private String selectedNationId = "";
    /**
     * UUID string of the roster entry shown in the detail pane. If no current member matches it,
     * the pane shows its placeholder and the tab-4 click branch skips every member button.
     */
    private String selectedMemberUuid = "";
    private String inviteNameInput = "";
    private boolean inviteInputFocused = false;
    /**
     * Action name waiting in the confirmation box. A non-empty value means the box is open; it
     * then blocks all other clicks and is drawn last. pendingTargetUuid and pendingTargetName
     * describe the same member and are always set and cleared together with it.
     */
    private String pendingAction = "";
    private String pendingTargetUuid = "";
    private String pendingTargetName = "";
    /**
     * First visible roster row. render, click and scroll each clamp it to [0, size - 8] so an
     * eight-row page never runs past the list; with 10 members the offset can be 0, 1 or 2.
     */
    private int memberOffset = 0;
    /**
     * True while the full government record overlay is open. mouseClicked then handles only its
     * CLOSE button, and mouseScrolled pages the record instead of the active tab.
     */
    private boolean showGovernanceLog = false;
    /**
     * Start row in the full government record, clamped each frame against governancePageSize,
     * which depends on the window height.
     */
    private int governanceLogOffset = 0;
    /**
     * First visible alert within the filtered list, clamped to a four-row page. Changing the
     * filter resets it to 0, because an offset into one filtered list means nothing in another.
     */
    private int alertOffset = 0;
    /**
     * Index into the four alert filter labels; filteredAlerts switches on it. 1 keeps critical and
     * warning severities, 2 the security categories, 3 the logistics categories, and any other
     * value keeps all alerts.
     */
    private int alertFilter = 0;
    /**
     * Id of the alert that RESPOND, RESOLVE and DISMISS act on. selectedAlert looks it up in the
     * unfiltered list, so a selection scrolled off the page still drives the buttons until the
     * filter changes.
     */
    private String selectedAlertId = "";
    /**
     * Squad sent with respond_alert: 0 means all squads, and 1 to 3 show as letters A to C. The SQ
     * button cycles it 0, 1, 2, 3, 0.
     */
    private int alertSquad = 0;
    /**
     * Province shown in the detail pane. renderTerritoryTab reseats it on the first province
     * whenever it is empty or no longer in the snapshot.
     */
    private String selectedProvinceId = "";
    private int provinceOffset = 0;
    /**
     * Detail pane selector: 0 shows ADMIN and 1 shows GARRISON. The tab-1 click branch tests only
     * the hit boxes of the pane currently shown, because the two panes reuse the same screen area.
     */
    private int provincePanel = 0;
    /**
     * Position within governorCandidates. It is wrapped with floorMod on every render and click,
     * because the candidate list can shrink between snapshots.
     */
    private int provinceGovernorIndex = 0;
    /**
     * Draft province name. It is seeded with the selected province's current name whenever a
     * province is selected, and charTyped caps it at 24 characters.
     */
    private String provinceNameInput = "";
    private boolean provinceNameInputFocused = false;

    /**
     * Opens on the Status tab, or on the no-nation prompt when the snapshot has no nation for the
     * player.
     */
    public NationDashboardScreen() {
        this(false);
    }

    public NationDashboardScreen(boolean openDirectlyToCreation) {
        this(openDirectlyToCreation, false);
    }

    /**
     * Opening into the wizard also focuses the name field so typing starts at once, and openAlerts
     * jumps straight to tab 5. If the player already has a nation, render hides the wizard on the
     * first frame.
     */
    public NationDashboardScreen(boolean openDirectlyToCreation, boolean openAlerts) {
        super(Component.literal("Nation Command Dashboard"));
        this.openDirectlyToCreation = openDirectlyToCreation;
        this.showCreationForm = openDirectlyToCreation;
        this.nameInputFocused = openDirectlyToCreation;
        this.activeTab = openAlerts ? 5 : 0;
    }

    @Override
    protected void init() {
        // Each time init runs, the screen asks the server for a fresh snapshot through the sync
        // action. Until the reply lands, the screen draws whatever ClientNationData already
        // caches.
        super.init();
        // Request fresh data from server
        PacketDistributor.sendToServer(new C2SNationActionPayload("sync", ""));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Dim the world behind the panel
        graphics.fill(0, 0, this.width, this.height, 0x88000000);

        int x = (this.width - GUI_WIDTH) / 2;
        int y = (this.height - GUI_HEIGHT) / 2;

        // Read once per frame. Helper methods call getPlayerNation again, and they all see the
        // same cached ClientNationData value.
        Optional<NationSnapshot> nationOpt = getPlayerNation();

        // Once a snapshot lists the player in a nation, the wizard closes itself. This is how a
        // successful founding ends, since the ratify click only sends a request and never leaves
        // the wizard itself.
        if (nationOpt.isPresent() && showCreationForm) {
            showCreationForm = false;
            creationStep = 0;
        }

        GuiHelper.drawBackground(graphics, x, y, GUI_WIDTH, GUI_HEIGHT);
        // Thin chrome line that reflects alert state or the draft nation color
        int borderColor = showCreationForm ? 0xFF000000 | selectedNationColor : getAlertColor();
        graphics.fill(x + 1, y + 1, x + GUI_WIDTH - 1, y + 2, borderColor);
        graphics.fill(x + 1, y + 2, x + GUI_WIDTH - 1, y + 3, 0x44000000);
        GuiHelper.drawHeader(graphics, font, x, y, GUI_WIDTH,
                showCreationForm ? "NATION FOUNDING COUNCIL" : "NATION STRATEGIC COMMAND");

        int tabY = y + 22;
        // Integer division leaves 308 % 6 = 2 spare pixels at the right end. mouseClicked
        // recomputes tabY, tabW, tabH and tabStartX identically, so change them in both places.
        int tabW = (GUI_WIDTH - 12) / tabTitles.length;
        int tabH = 20;
        int tabStartX = x + 6;

        // The prompt and the wizard replace the tabs entirely. Their early returns also skip both
        // overlays, which can only be opened from the tabs.
        if (nationOpt.isEmpty() && !showCreationForm) {
            renderNoNationPrompt(graphics, font, x, y, mouseX, mouseY);
            return;
        }

        if (showCreationForm) {
            renderCreationForm(graphics, font, x, y, mouseX, mouseY);
            return;
        }

        for (int i = 0; i < tabTitles.length; i++) {
            boolean active = (activeTab == i);
            GuiHelper.drawTabButton(graphics, font, tabStartX + i * tabW, tabY, tabW, tabH, tabTitles[i], active);
            // The unread badge is a 5-pixel square at the right end of the alerts tab. With
            // 51-pixel tabs it starts 7 pixels before that tab's right edge. It shows whenever
            // unreadAlertCount is above zero.
            if (i == 5 && nationOpt.map(NationSnapshot::unreadAlertCount).orElse(0) > 0) {
                int badgeX = tabStartX + (i + 1) * tabW - 7;
                graphics.fill(badgeX, tabY + 2, badgeX + 5, tabY + 7, 0xFFFF3333);
            }
            if (GuiHelper.isHovered(mouseX, mouseY, tabStartX + i * tabW, tabY, tabW, tabH) && !active) {
                graphics.fill(tabStartX + i * tabW, tabY, tabStartX + (i + 1) * tabW, tabY + tabH, 0x22FFFFFF);
            }
        }

        // Content starts 4 pixels under the tabs, so contentY is y + 46 and contentH is 280 - 8 -
        // 46 = 226. Every tab branch in mouseClicked rebuilds contentY with this same sum.
        int contentY = tabY + tabH + 4;
        int contentH = (y + GUI_HEIGHT - 8) - contentY;

        GuiHelper.drawPanel(graphics, x + 4, contentY, GUI_WIDTH - 8, contentH);

        // Each renderer gets the panel's outer x and contentY and insets by 8 on its own. That is
        // why the click branches add 8 (paneX, paneY) to land on the same pixels.
        if (activeTab == 0) renderOverviewTab(graphics, font, x, contentY, GUI_WIDTH - 8, mouseX, mouseY);
        else if (activeTab == 1) renderTerritoryTab(graphics, font, x, contentY, GUI_WIDTH - 8, mouseX, mouseY);
        else if (activeTab == 2) renderDiplomacyTab(graphics, font, x, contentY, GUI_WIDTH - 8, mouseX, mouseY);
        else if (activeTab == 3) renderStrategyTab(graphics, font, x, contentY, GUI_WIDTH - 8, mouseX, mouseY);
        else if (activeTab == 4) renderMembersTab(graphics, font, x, contentY, GUI_WIDTH - 8, mouseX, mouseY);
        else renderAlertsTab(graphics, font, x, contentY, GUI_WIDTH - 8, mouseX, mouseY);
        // Overlays draw after the tab so they cover it. The confirmation box is drawn last and
        // therefore sits on top.
        if (showGovernanceLog) renderGovernanceLog(graphics, mouseX, mouseY);
        if (!pendingAction.isEmpty()) renderConfirmation(graphics, mouseX, mouseY);
    }

    /**
     * Only the first pending invitation gets buttons. The ACCEPT, DECLINE and CREATE rectangles
     * are offsets from the panel center, and the no-nation branch of mouseClicked repeats them
     * with the same centerX and centerY.
     */
    private void renderNoNationPrompt(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
        int centerX = x + GUI_WIDTH / 2;
        int centerY = y + GUI_HEIGHT / 2;

        List<NationInvitationSnapshot> invitations = ClientNationData.getInvitations();
        if (!invitations.isEmpty()) {
            NationInvitationSnapshot invitation = invitations.getFirst();
            String title = "PENDING NATIONAL INVITATION";
            graphics.drawString(font, Component.literal(title),
                    centerX - font.width(title) / 2, centerY - 70, 0xFFFFAA00);
            GuiHelper.drawPanel(graphics, centerX - 126, centerY - 52, 252, 66);
            graphics.drawString(font, Component.literal(invitation.nationName()),
                    centerX - font.width(invitation.nationName()) / 2, centerY - 43, 0xFF00FF00);
            // Minutes left are the millisecond gap divided by 60,000 with integer division,
            // clamped at zero. So 150,000 ms shows 2m, and an already expired invite shows 0m
            // rather than a negative count.
            String invitedBy = "Invited by " + invitation.inviterName() + " | expires in "
                    + Math.max(0, (invitation.expiresAt() - System.currentTimeMillis()) / 60_000)
                    + "m";
            graphics.drawString(font, Component.literal(invitedBy),
                    centerX - font.width(invitedBy) / 2, centerY - 29, 0xFF888888);

            GuiHelper.drawButton(graphics, font, centerX - 116, centerY - 10, 108, 18,
                    "ACCEPT AS RECRUIT", GuiHelper.isHovered(mouseX, mouseY, centerX - 116, centerY - 10, 108, 18), true);
            GuiHelper.drawButton(graphics, font, centerX + 8, centerY - 10, 108, 18,
                    "DECLINE", GuiHelper.isHovered(mouseX, mouseY, centerX + 8, centerY - 10, 108, 18), true);
            GuiHelper.drawButton(graphics, font, centerX - 80, centerY + 32, 160, 20,
                    "CREATE YOUR OWN NATION", GuiHelper.isHovered(mouseX, mouseY, centerX - 80, centerY + 32, 160, 20), true);
            // With more than one invitation, this line reports the total, because only the first
            // is shown. The same ternary is evaluated twice so the text can be centered by its own
            // width.
            graphics.drawString(font, Component.literal(invitations.size() > 1
                            ? invitations.size() + " invitations pending"
                            : "Invitation must be accepted before joining"),
                    centerX - font.width(invitations.size() > 1
                            ? invitations.size() + " invitations pending"
                            : "Invitation must be accepted before joining") / 2,
                    centerY + 60, 0xFF888888);
            return;
        }

        // Without invitations, the plain prompt is shown. Its CREATE NATION button top sits
        // exactly at the panel's vertical center, which the matching click branch also uses.
        String title = "You are not part of any nation";
        graphics.drawString(font, Component.literal(title),
                centerX - font.width(title) / 2, centerY - 40, 0xFFFF4444);

        String subtitle = "Create a nation to begin your empire";
        graphics.drawString(font, Component.literal(subtitle),
                centerX - font.width(subtitle) / 2, centerY - 26, 0xFF888888);

        // Create button that opens the founding wizard
        int btnW = 160;
        int btnH = 20;
        int btnX = centerX - btnW / 2;
        int btnY = centerY;
        boolean hovered = GuiHelper.isHovered(mouseX, mouseY, btnX, btnY, btnW, btnH);
        GuiHelper.drawButton(graphics, font, btnX, btnY, btnW, btnH, "CREATE NATION", hovered, true);

        // Only informs the player. Starting the wizard never needs a charter; the charter is
        // checked when leaving step 1 and again when ratifying.
        String info = hasRoyalCharter() ? "Royal Charter ready" : "Craft a Royal Charter to ratify your nation";
        graphics.drawString(font, Component.literal(info),
                centerX - font.width(info) / 2, centerY + 30, 0xFF888888);

        String tip = "The council handles identity, banner color, and your founding capital.";
        graphics.drawString(font, Component.literal(tip),
                centerX - font.width(tip) / 2, centerY + 48, 0xFF888888);
    }

    /**
     * Draws the three step tabs, the page for creationStep, and the shared BACK or CANCEL and
     * CONTINUE or RATIFY buttons. Every rectangle here has a twin in the showCreationForm branch
     * of mouseClicked, which also recomputes the same readiness rule.
     */
    private void renderCreationForm(GuiGraphics graphics, Font font, int x, int y, int mouseX, int mouseY) {
        int centerX = x + GUI_WIDTH / 2;
        String[] steps = {"1  IDENTITY", "2  CAPITAL", "3  RATIFY"};
        for (int i = 0; i < steps.length; i++) {
            // Step tabs are 94 pixels wide on a 101-pixel pitch, starting 13 pixels in. The click
            // handler uses this formula only for steps before the current one.
            int stepX = x + 13 + i * 101;
            GuiHelper.drawTabButton(graphics, font, stepX, y + 28, 94, 18, steps[i], creationStep == i);
        }
        GuiHelper.drawPanel(graphics, x + 10, y + 51, GUI_WIDTH - 20, 188);
        if (creationStep == 0) {
            graphics.drawString(font, Component.literal("REGISTER NATIONAL IDENTITY"), x + 20, y + 61, 0xFFFFAA00);
            graphics.drawString(font, Component.literal("Nation name"), x + 20, y + 78, 0xFFCCCCCC);
            int inputX = x + 20;
            int inputY = y + 91;
            graphics.fill(inputX, inputY, inputX + GUI_WIDTH - 40, inputY + 19, 0xFF0A0F14);
            graphics.renderOutline(inputX, inputY, GUI_WIDTH - 40, 19, nameInputFocused ? 0xFF00FFCC : 0xFF2A3A4E);
            // When focused, a trailing bar stands in for the caret; the placeholder appears only
            // when the field is empty and unfocused. The text is fitted to 10 pixels less than the
            // box width.
            String displayText = nationNameInput.isEmpty()
                    ? (nameInputFocused ? "|" : "Enter a unique nation name...")
                    : nationNameInput + (nameInputFocused ? "|" : "");
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, displayText, GUI_WIDTH - 50)),
                    inputX + 5, inputY + 5, nationNameInput.isEmpty() ? 0xFF888888 : 0xFFFFFFFF);
            // Message and color come from two separate checks, creationNameValidation and
            // isCreationNameValid. They must agree, or the text could say available while the
            // button stays disabled.
            String validation = creationNameValidation();
            graphics.drawString(font, Component.literal(validation), x + 20, y + 114,
                    isCreationNameValid() ? 0xFF00FF00 : 0xFFFF4444);
            graphics.drawString(font, Component.literal("National banner color"), x + 20, y + 131, 0xFFCCCCCC);
            for (int i = 0; i < FOUNDING_COLORS.length; i++) {
                int swatchX = x + 20 + (i % 6) * 47;
                int swatchY = y + 145 + (i / 6) * 27;
                boolean selected = selectedNationColor == FOUNDING_COLORS[i];
                graphics.fill(swatchX, swatchY, swatchX + 40, swatchY + 20, 0xFF000000 | FOUNDING_COLORS[i]);
                graphics.renderOutline(swatchX - 1, swatchY - 1, 42, 22,
                        selected ? 0xFFFFFFFF : 0x66445566);
                if (GuiHelper.isHovered(mouseX, mouseY, swatchX, swatchY, 40, 20)) {
                    graphics.fill(swatchX, swatchY, swatchX + 40, swatchY + 20, 0x22FFFFFF);
                }
            }
            // The preview uses the trimmed name, or a placeholder when the input is empty or only
            // spaces, tinted with the chosen banner color. fitText runs twice with the same
            // 190-pixel limit so the centering width matches the drawn text.
            String preview = nationNameInput.isBlank() ? "YOUR NATION" : nationNameInput.trim();
            graphics.drawString(font, Component.literal("[ " + GuiHelper.fitText(font, preview, 190) + " ]"),
                    centerX - font.width("[ " + GuiHelper.fitText(font, preview, 190) + " ]") / 2,
                    y + 207, 0xFF000000 | selectedNationColor);
        } else if (creationStep == 1) {
            renderCapitalStep(graphics, font, x, y);
        } else {
            renderRatificationStep(graphics, font, x, y);
        }
        int buttonY = y + 247;
        GuiHelper.drawButton(graphics, font, x + 12, buttonY, 82, 20,
                creationStep == 0 ? "CANCEL" : "BACK", GuiHelper.isHovered(mouseX, mouseY, x + 12, buttonY, 82, 20), true);
        // Readiness per step: a valid name on step 0, a charter on step 1, and both again on step
        // 2. The inventory or the cached nation list may have changed while the player moved
        // between steps. mouseClicked and the 257 key path repeat this rule.
        boolean ready = creationStep == 0 ? isCreationNameValid()
                : creationStep == 1 ? hasRoyalCharter()
                : hasRoyalCharter() && isCreationNameValid();
        String nextLabel = creationStep == 2 ? "RATIFY CHARTER" : "CONTINUE";
        GuiHelper.drawButton(graphics, font, x + 210, buttonY, 98, 20, nextLabel,
                GuiHelper.isHovered(mouseX, mouseY, x + 210, buttonY, 98, 20), ready);
        graphics.drawString(font,
                Component.literal("Royal Charter founding is handled entirely here; commands are optional."),
                centerX - font.width("Royal Charter founding is handled entirely here; commands are optional.") / 2,
                y + 271, 0xFF888888);
    }

    /**
     * Shows charter status and the player's current chunk and dimension. The position is read live
     * every frame, so walking elsewhere before ratifying changes the capital shown here and on
     * step 2.
     */
    private void renderCapitalStep(GuiGraphics graphics, Font font, int x, int y) {
        graphics.drawString(font, Component.literal("ESTABLISH THE FOUNDING CAPITAL"), x + 20, y + 61, 0xFFFFAA00);
        boolean charter = hasRoyalCharter();
        GuiHelper.drawStatBox(graphics, font, x + 20, y + 78, 132, 42,
                "ROYAL CHARTER", charter ? "READY" : "REQUIRED", charter ? 0xFF00FF00 : 0xFFFF4444);
        // Falls back to Unknown when the client has no player or no minecraft instance, instead of
        // dereferencing null.
        String chunk = minecraft != null && minecraft.player != null
                ? minecraft.player.chunkPosition().x + ", " + minecraft.player.chunkPosition().z : "Unknown";
        GuiHelper.drawStatBox(graphics, font, x + 168, y + 78, 132, 42,
                "CAPITAL CHUNK", chunk, 0xFF00FFCC);
        int cardY = y + 132;
        graphics.fill(x + 20, cardY, x + GUI_WIDTH - 20, cardY + 73, 0x22000000);
        graphics.renderOutline(x + 20, cardY, GUI_WIDTH - 40, 73, 0x5535C7E8);
        String dimension = minecraft != null && minecraft.level != null
                ? minecraft.level.dimension().location().toString() : "unknown";
        graphics.drawString(font, Component.literal("Dimension: " + GuiHelper.fitText(font, dimension, 205)),
                x + 28, cardY + 9, 0xFFCCCCCC);
        graphics.drawString(font,
                Component.literal("Your current chunk becomes the first protected national territory."),
                x + 28, cardY + 25, 0xFF888888);
        graphics.drawString(font, Component.literal("Stand at the intended capital before proceeding."),
                x + 28, cardY + 39, 0xFFFFAA00);
        graphics.drawString(font, Component.literal("The server will reject occupied or already-claimed land."),
                x + 28, cardY + 53, 0xFF888888);
        if (!charter) {
            graphics.drawString(font,
                    Component.literal("Craft: 4 Gold Ingots + 4 Paper + 1 Lapis Lazuli"),
                    x + 20, y + 216, 0xFFFF4444);
        } else {
            graphics.drawString(font,
                    Component.literal("Charter will only be consumed after successful founding."),
                    x + 20, y + 216, 0xFF00FF00);
        }
    }

    /**
     * Summary card built from the trimmed name, the local profile name and the live chunk
     * position, outlined in the banner color. The cost line uses the same hasRoyalCharter test
     * that enables RATIFY.
     */
    private void renderRatificationStep(GuiGraphics graphics, Font font, int x, int y) {
        graphics.drawString(font, Component.literal("RATIFY THE NATIONAL CHARTER"), x + 20, y + 61, 0xFFFFAA00);
        int cardY = y + 78;
        graphics.fill(x + 20, cardY, x + GUI_WIDTH - 20, cardY + 127, 0x22000000);
        graphics.renderOutline(x + 20, cardY, GUI_WIDTH - 40, 127, 0xFF000000 | selectedNationColor);
        graphics.fill(x + 21, cardY + 1, x + 27, cardY + 126, 0xFF000000 | selectedNationColor);
        String founder = minecraft != null && minecraft.player != null
                ? minecraft.player.getGameProfile().getName() : "Unknown";
        String capital = minecraft != null && minecraft.player != null
                ? minecraft.player.chunkPosition().x + ", " + minecraft.player.chunkPosition().z : "Unknown";
        graphics.drawString(font, Component.literal(nationNameInput.trim()), x + 40, cardY + 13,
                0xFF000000 | selectedNationColor);
        graphics.drawString(font, Component.literal("Founder and Nation Leader: " + founder), x + 40, cardY + 34, 0xFFCCCCCC);
        graphics.drawString(font, Component.literal("Founding capital chunk: " + capital), x + 40, cardY + 49, 0xFFCCCCCC);
        graphics.drawString(font, Component.literal("Initial government: Nation Leader + Recruit hierarchy"),
                x + 40, cardY + 64, 0xFF888888);
        graphics.drawString(font, Component.literal("Initial territory: 1 protected capital chunk"),
                x + 40, cardY + 79, 0xFF888888);
        graphics.drawString(font, Component.literal("Cost: 1 Royal Charter"), x + 40, cardY + 94,
                hasRoyalCharter() ? 0xFF00FF00 : 0xFFFF4444);
        graphics.drawString(font,
                Component.literal("Ratification is permanent; leadership can be transferred later."),
                x + 40, cardY + 109, 0xFFFFAA00);
        graphics.drawString(font,
                Component.literal("Server checks name, charter, membership, and land ownership again."),
                x + 20, y + 216, 0xFF888888);
    }

    /**
     * Scans every slot up to getContainerSize and returns on the first stack that is a Royal
     * Charter. With no charter found, it still returns true when the player's abilities allow
     * instant building, so such players see the charter as ready. Without a player it returns
     * false.
     */
    private boolean hasRoyalCharter() {
        if (minecraft == null || minecraft.player == null) return false;
        for (int slot = 0; slot < minecraft.player.getInventory().getContainerSize(); slot++) {
            if (minecraft.player.getInventory().getItem(slot).is(ModItems.ROYAL_CHARTER.get())) {
                return true;
            }
        }
        return minecraft.player.getAbilities().instabuild;
    }

    /**
     * Client-side pre-check in three stages: length within the Config bounds, then the allowed
     * pattern, then uniqueness against the cached nation list. A false result only disables
     * buttons; the ratification text says the server checks again.
     */
    private boolean isCreationNameValid() {
        String trimmed = nationNameInput.trim();
        if (trimmed.length() < Config.minNationNameLength || trimmed.length() > Config.maxNationNameLength) {
            return false;
        }
        // The first character must be a letter or digit, and the rest may also be a space,
        // underscore, apostrophe or hyphen. So "-Rome" fails while "New Rome" and "Old-Town's"
        // pass.
        if (!trimmed.matches("[A-Za-z0-9][A-Za-z0-9 _'\\-]*")) {
            return false;
        }
        // Derives an id by lowercasing with Locale.ROOT and turning every character outside a-z,
        // 0-9 and underscore into an underscore. "New Rome" becomes "new_rome", which is then
        // looked up as a key of the nation-name map.
        String id = trimmed.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // Rejects a name whose derived id already exists, or whose text matches an existing
        // display name ignoring case. So "new rome" is taken when "New Rome" exists.
        return !ClientNationData.getAllNationNames().containsKey(id)
                && ClientNationData.getAllNationNames().values().stream()
                .noneMatch(name -> name.equalsIgnoreCase(trimmed));
    }

    /**
     * Returns the message for the first failed check, in the same order as isCreationNameValid, so
     * the player sees the specific reason. An empty or all-space input gets a guidance line
     * instead of an error.
     */
    private String creationNameValidation() {
        String trimmed = nationNameInput.trim();
        if (trimmed.isEmpty()) {
            return "3-32 characters; letters, numbers, spaces, apostrophes, hyphens, or underscores.";
        }
        if (trimmed.length() < Config.minNationNameLength) return "Name is too short.";
        if (trimmed.length() > Config.maxNationNameLength) return "Name is too long.";
        if (!trimmed.matches("[A-Za-z0-9][A-Za-z0-9 _'\\-]*")) return "Name contains unsupported characters.";
        String id = trimmed.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        if (ClientNationData.getAllNationNames().containsKey(id)
                || ClientNationData.getAllNationNames().values().stream()
                .anyMatch(name -> name.equalsIgnoreCase(trimmed))) {
            return "That national identity is already registered.";
        }
        return "Identity available.";
    }

    /**
     * Picks the chrome color by priority: any unread CRITICAL alert first, then any unread WARNING
     * alert, then the nation's overall alert level. Read alerts never affect it, and having no
     * nation gives the default color.
     */
    private int getAlertColor() {
        Optional<NationSnapshot> nationOpt = getPlayerNation();
        if (nationOpt.isEmpty()) return 0xFF00AAFF;
        boolean unreadCritical = nationOpt.get().alerts().stream()
                .anyMatch(alert -> alert.unread()
                        && alert.getSeverity() == NationalAlert.Severity.CRITICAL);
        if (unreadCritical) return 0xFFFF2222;
        boolean unreadWarning = nationOpt.get().alerts().stream()
                .anyMatch(alert -> alert.unread()
                        && alert.getSeverity() == NationalAlert.Severity.WARNING);
        if (unreadWarning) return 0xFFFFAA00;
        // Fallback by overall alert level; any level not listed shares the default color.
        return switch (nationOpt.get().getAlertLevel()) {
            case WARTIME -> 0xFFFF4444;
            case CRITICAL -> 0xFFFF2222;
            case ELEVATED -> 0xFFFFAA00;
            default -> 0xFF00AAFF;
        };
    }

    /**
     * Single access point to the cached snapshot. Every renderer and handler goes through it, so a
     * new snapshot takes effect on the next frame or click without any refresh here.
     */
    private Optional<NationSnapshot> getPlayerNation() {
        return ClientNationData.getPlayerNation();
    }

    /* ==================== TAB RENDERERS ==================== */

    private void renderOverviewTab(GuiGraphics graphics, Font font, int gx, int gy, int w, int mouseX, int mouseY) {
        // Insets 8 pixels into the content panel. The quick-action row ends up at y + 126, which
        // is where the tab-0 click branch looks for its CLAIM and ALERTS buttons.
        int x = gx + 8;
        int y = gy + 8;

        GuiHelper.drawSectionHeader(graphics, font, x, y, w - 16, "NATION STATUS");

        Optional<NationSnapshot> nationOpt = getPlayerNation();
        // render reaches the tabs only with a nation present, so this branch just draws a fallback
        // line instead of the status block.
        if (nationOpt.isEmpty()) {
            graphics.drawString(font, Component.literal("§cNo nation membership detected."), x + 4, y + 20, 0xFFFF4444);
            return;
        }

        NationSnapshot nation = nationOpt.get();

        // Info section card
        int leftCol = x + 4;

        int labelY = y + 14;
        GuiHelper.drawStatusDot(graphics, leftCol, labelY + 2, true);
        graphics.drawString(font, Component.literal("Nation: " + nation.getName()), leftCol + 12, labelY, 0xFF00FF00);
        graphics.drawString(font, Component.literal("\u2696 Rank: " + nation.getViewerRank().displayName()
                + (nation.getViewerRank() == Nation.Rank.LEADER ? " (Highest Authority)" : "")),
                leftCol, labelY + 14, 0xFFCCCCCC);
        // Ready and total combat assets are shown as a fraction, colored by readinessColor of the
        // nation's forceReadiness.
        graphics.drawString(font, Component.literal("\u2694 Ready forces: "
                + nation.readyCombatAssets() + "/" + nation.combatAssets() + " loaded combat assets"),
                leftCol, labelY + 28, readinessColor(nation.forceReadiness()));
        graphics.drawString(font, Component.literal("\u25c8 Orders: " + nation.activeOrderCount()
                + " | Deployed garrisons: " + nation.activeGarrisonCount()),
                leftCol, labelY + 42, 0xFF00FFCC);
        graphics.drawString(font, Component.literal("\u26a1 Alert: " + nation.getAlertLevel().name()),
                leftCol, labelY + 56, getAlertColor());
        graphics.drawString(font, Component.literal("\u2691 Command roster: " + nation.getMemberCount()
                + " | Controlled territory: " + nation.getTerritorySize() + " chunks"),
                leftCol, labelY + 70, 0xFFCCCCCC);
        graphics.drawString(font, Component.literal("\u25c6 Capital: "
                        + GuiHelper.fitText(font, nation.getCapitalDisplay(), 250)),
                leftCol, labelY + 84, nation.hasCapital() ? 0xFFFFAA00 : 0xFFFF4444);

        // Quick actions section
        int midY = y + 112;
        GuiHelper.drawSectionHeader(graphics, font, x, midY, w - 16, "QUICK ACTIONS");

        // The two buttons split the 312-pixel width after 24 pixels of margins and gap: (312 - 24)
        // / 2 = 144 each. The second starts btnW + 8 pixels after the first.
        int btnY = midY + 14;
        int btnW = (w - 24) / 2;
        boolean claimHovered = GuiHelper.isHovered(mouseX, mouseY, x + 4, btnY, btnW, 16);
        // CLAIM is enabled only with MANAGE_TERRITORY, and the click branch checks that same
        // permission before sending claim_chunk.
        GuiHelper.drawButton(graphics, font, x + 4, btnY, btnW, 16, "CLAIM CHUNK",
                claimHovered, nation.hasPermission(Nation.Permission.MANAGE_TERRITORY));

        boolean alertsHovered = GuiHelper.isHovered(mouseX, mouseY, x + btnW + 12, btnY, btnW, 16);
        String alertsLabel = nation.unreadAlertCount() > 0
                ? "ALERTS (" + nation.unreadAlertCount() + ")" : "ALERT CENTER";
        GuiHelper.drawButton(graphics, font, x + btnW + 12, btnY, btnW, 16, alertsLabel, alertsHovered, true);
    }

    /**
     * The left column pages up to five provinces and holds the claim button. The right column
     * shows the ADMIN or GARRISON pane for the selected province. This method also repairs
     * selectedProvinceId, which the click branch relies on.
     */
    private void renderTerritoryTab(GuiGraphics graphics, Font font, int gx, int gy, int w, int mouseX, int mouseY) {
        int x = gx + 8;
        int y = gy + 8;
        GuiHelper.drawSectionHeader(graphics, font, x, y, w - 16, "PROVINCE COMMAND");

        NationSnapshot nation = getPlayerNation().orElse(null);
        if (nation == null) return;
        List<NationSnapshot.ProvinceSnapshot> provinces = nation.provinces();
        if (provinces.isEmpty()) {
            graphics.drawString(font,
                    Component.literal("No administrative provinces registered."), x + 4, y + 22, 0xFFFFAA00);
            graphics.drawString(font,
                    Component.literal("Place or load a national Command Center to establish one."),
                    x + 4, y + 37, 0xFF888888);
            return;
        }
        // Keeps the selection valid across snapshots. If the chosen province vanished, the first
        // province becomes selected, and the rename draft is reset to that province's name.
        if (selectedProvinceId.isEmpty()
                || provinces.stream().noneMatch(province -> province.id().equals(selectedProvinceId))) {
            selectedProvinceId = provinces.getFirst().id();
            provinceNameInput = provinces.getFirst().name();
        }
        // Clamps the page start into [0, size - 5]. With 7 provinces the offset may be 0 to 2;
        // with 3 it is forced to 0.
        provinceOffset = Math.max(0, Math.min(provinceOffset, Math.max(0, provinces.size() - 5)));
        List<NationSnapshot.ProvinceSnapshot> visible =
                provinces.subList(provinceOffset, Math.min(provinces.size(), provinceOffset + 5));
        int listX = x + 4;
        int listY = y + 18;
        for (int index = 0; index < visible.size(); index++) {
            NationSnapshot.ProvinceSnapshot province = visible.get(index);
            int rowY = listY + index * 26;
            boolean selected = province.id().equals(selectedProvinceId);
            boolean hovered = GuiHelper.isHovered(mouseX, mouseY, listX, rowY, 114, 23);
            // Fill, outline and the 3-pixel stripe each encode state by priority: selection or
            // capital first, then occupation, then whether the command center is active.
            graphics.fill(listX, rowY, listX + 114, rowY + 23,
                    selected ? 0x5535C7E8 : hovered ? 0x332D4661 : 0x22000000);
            graphics.renderOutline(listX, rowY, 114, 23,
                    selected ? 0xFF00FFCC : !province.occupyingNationId().isEmpty() ? 0x88A52A2A
                    : province.commandCenterActive() ? 0x443A5A4A : 0x665A3333);
            graphics.fill(listX, rowY, listX + 3, rowY + 23,
                    province.capital() ? 0xFFFFAA00 : !province.occupyingNationId().isEmpty() ? 0xFFFF3030
                    : province.commandCenterActive() ? 0xFF00FF00 : 0xFFFF4444);
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, province.name(), 100)),
                    listX + 7, rowY + 4, 0xFFCCCCCC);
            // Role label priority: capital, then occupied, then garrison deployed, otherwise
            // regional.
            String role = province.capital() ? "CAPITAL" : !province.occupyingNationId().isEmpty() ? "OCCUPIED"
                    : province.garrisonDeployed() ? "GARRISON ACTIVE" : "REGIONAL";
            graphics.drawString(font, Component.literal(role), listX + 7, rowY + 13,
                    province.capital() ? 0xFFFFAA00 : province.garrisonDeployed() ? 0xFF00FF00 : 0xFF888888);
        }
        GuiHelper.drawButton(graphics, font, listX, y + 153, 114, 18, "CLAIM CURRENT CHUNK",
                GuiHelper.isHovered(mouseX, mouseY, listX, y + 153, 114, 18),
                nation.hasPermission(Nation.Permission.MANAGE_TERRITORY));
        // Range label; offset 2 with five visible of seven provinces gives "3-7 / 7".
        String provinceCount = (provinceOffset + 1) + "-" + (provinceOffset + visible.size())
                + " / " + provinces.size();
        graphics.drawString(font, Component.literal(provinceCount), listX, y + 176, 0xFF888888);

        // The id can still miss here if the list changed, so the detail pane is skipped in that
        // case.
        NationSnapshot.ProvinceSnapshot selected = selectedProvince(nation);
        if (selected == null) return;
        int detailX = x + 126;
        GuiHelper.drawTabButton(graphics, font, detailX, y + 17, 74, 18, "ADMIN", provincePanel == 0);
        GuiHelper.drawTabButton(graphics, font, detailX + 78, y + 17, 76, 18, "GARRISON", provincePanel == 1);
        if (provincePanel == 0) {
            renderProvinceAdmin(graphics, font, nation, selected, detailX, y, mouseX, mouseY);
        } else {
            renderProvinceGarrison(graphics, font, selected, detailX, y, mouseX, mouseY);
        }
    }

    /**
     * Shows control state, governor and statistics, a governor picker over governorCandidates, and
     * a rename field. The picker arrows, APPOINT and VACATE are enabled only for the LEADER rank;
     * RENAME follows canRenameProvince.
     */
    private void renderProvinceAdmin(GuiGraphics graphics, Font font, NationSnapshot nation,
                                     NationSnapshot.ProvinceSnapshot selected,
                                     int x, int y, int mouseX, int mouseY) {
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, selected.name(), 154)),
                x, y + 41, selected.capital() ? 0xFFFFAA00 : 0xFF00FFCC);
        boolean occupied = !selected.occupyingNationId().isEmpty();
        String centerState = occupied
                ? "OCCUPIED BY " + selected.occupyingNationName().toUpperCase(Locale.ROOT)
                : selected.commandCenterActive() ? "COMMAND CENTER ONLINE" : "COMMAND CENTER OFFLINE";
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, centerState, 154)),
                x, y + 54, occupied || !selected.commandCenterActive() ? 0xFFFF4444 : 0xFF00FF00);
        graphics.drawString(font, Component.literal("Governor: "
                        + GuiHelper.fitText(font, selected.governorName(), 100)),
                x, y + 67, 0xFFCCCCCC);
        graphics.drawString(font, Component.literal("Claims " + selected.claimCount()
                        + " | Radius " + selected.radiusChunks() + " chunks"),
                x, y + 80, 0xFF888888);
        graphics.drawString(font, Component.literal("Center " + selected.centerX()
                        + ", " + selected.centerZ()),
                x, y + 93, 0xFF888888);
        graphics.drawString(font, Component.literal("Operational alerts " + selected.activeAlerts()), x, y + 106,
                selected.activeAlerts() > 0 ? 0xFFFF4444 : 0xFF00FF00);
        GuiHelper.drawSectionHeaderAccent(graphics, font, x, y + 119, 100, "GOVERNOR APPOINTMENT");
        List<NationSnapshot.MemberSnapshot> candidates = governorCandidates(nation);
        // Wraps the stored index into the current candidate list. floorMod keeps it non-negative,
        // so index 4 with three candidates becomes 1, and an empty list pins it to 0.
        provinceGovernorIndex = candidates.isEmpty() ? 0
                : Math.floorMod(provinceGovernorIndex, candidates.size());
        String candidateName = candidates.isEmpty() ? "No Officer candidates"
                : candidates.get(provinceGovernorIndex).name();
        boolean leader = nation.getViewerRank() == Nation.Rank.LEADER;
        GuiHelper.drawButton(graphics, font, x, y + 133, 18, 17, "<",
                GuiHelper.isHovered(mouseX, mouseY, x, y + 133, 18, 17),
                leader && !candidates.isEmpty());
        graphics.fill(x + 22, y + 133, x + 120, y + 150, 0xFF0A0F14);
        graphics.renderOutline(x + 22, y + 133, 98, 17, 0xFF2A3A4E);
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, candidateName, 90)),
                x + 26, y + 138, candidates.isEmpty() ? 0xFF888888 : 0xFFCCCCCC);
        GuiHelper.drawButton(graphics, font, x + 124, y + 133, 18, 17, ">",
                GuiHelper.isHovered(mouseX, mouseY, x + 124, y + 133, 18, 17),
                leader && !candidates.isEmpty());
        GuiHelper.drawButton(graphics, font, x, y + 154, 78, 17, "APPOINT",
                GuiHelper.isHovered(mouseX, mouseY, x, y + 154, 78, 17),
                leader && !candidates.isEmpty());
        // VACATE needs a LEADER viewer and a non-empty governorUUID; the click branch then sends
        // the province id with an empty governor part.
        GuiHelper.drawButton(graphics, font, x + 84, y + 154, 70, 17, "VACATE",
                GuiHelper.isHovered(mouseX, mouseY, x + 84, y + 154, 70, 17),
                leader && !selected.governorUUID().isEmpty());
        GuiHelper.drawSectionHeaderAccent(graphics, font, x, y + 176, 90, "PROVINCE IDENTITY");
        graphics.fill(x, y + 190, x + 104, y + 208, 0xFF0A0F14);
        graphics.renderOutline(x, y + 190, 104, 18,
                provinceNameInputFocused ? 0xFF00FFCC : 0xFF2A3A4E);
        String nameText = provinceNameInput.isEmpty() ? "Province name..." : provinceNameInput;
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, nameText, 96)),
                x + 4, y + 195, provinceNameInput.isEmpty() ? 0xFF888888 : 0xFFCCCCCC);
        GuiHelper.drawButton(graphics, font, x + 108, y + 190, 46, 18, "RENAME",
                GuiHelper.isHovered(mouseX, mouseY, x + 108, y + 190, 46, 18),
                canRenameProvince(selected));
    }

    /**
     * Shows readiness, supply of troops, turrets and vehicles, squad toggles, posture and deploy
     * controls. Every write button follows garrisonManageable from the snapshot; DEPLOY and STAND
     * DOWN add further conditions.
     */
    private void renderProvinceGarrison(GuiGraphics graphics, Font font,
                                        NationSnapshot.ProvinceSnapshot province,
                                        int x, int y, int mouseX, int mouseY) {
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, province.name(), 154)),
                x, y + 41, province.garrisonDeployed() ? 0xFF00FF00 : 0xFF00FFCC);
        boolean occupied = !province.occupyingNationId().isEmpty();
        String commandState = occupied ? "GARRISON LOCKED - PROVINCE OCCUPIED"
                : province.garrisonDeployed() ? "MOBILE GARRISON DEPLOYED" : "MOBILE GARRISON STANDING BY";
        graphics.drawString(font, Component.literal(commandState), x, y + 54,
                occupied ? 0xFFFF4444 : province.garrisonDeployed() ? 0xFF00FF00 : 0xFFFFAA00);
        graphics.drawString(font, Component.literal("Readiness " + province.readiness() + "%"),
                x, y + 68, readinessColor(province.readiness()));
        graphics.fill(x + 72, y + 69, x + 154, y + 75, 0xFF101820);
        // The bar fill is readiness scaled to 80 pixels and rounded, so 50% gives 40 pixels and
        // 100% the full 80. It sits inside an 82-pixel dark track.
        graphics.fill(x + 73, y + 70, x + 73 + Math.round(80 * province.readiness() / 100.0F), y + 74,
                readinessColor(province.readiness()));
        graphics.drawString(font, Component.literal("Troops  " + province.suppliedSoldiers()
                        + "/" + province.garrisonSoldiers() + " armed"), x, y + 82, 0xFFCCCCCC);
        graphics.drawString(font, Component.literal("Turrets " + province.suppliedTurrets()
                        + "/" + province.garrisonTurrets() + " armed"), x, y + 94, 0xFFCCCCCC);
        graphics.drawString(font, Component.literal("Vehicles " + province.readyVehicles()
                        + "/" + province.garrisonVehicles() + " crewed + ready"), x, y + 106, 0xFFCCCCCC);
        GuiHelper.drawSectionHeaderAccent(graphics, font, x, y + 119, 90, "ASSIGNED SQUADS");
        for (int squad = 1; squad <= 3; squad++) {
            int buttonX = x + (squad - 1) * 52;
            // Squads 1 to 3 map to bits 0 to 2 of garrisonSquadMask and to letters A to C. A mask
            // of 5 shows A and C as ON and B as OFF.
            boolean assigned = (province.garrisonSquadMask() & (1 << (squad - 1))) != 0;
            GuiHelper.drawButton(graphics, font, buttonX, y + 133, 48, 17,
                    (char) ('A' + squad - 1) + (assigned ? "  ON" : " OFF"),
                    GuiHelper.isHovered(mouseX, mouseY, buttonX, y + 133, 48, 17),
                    province.garrisonManageable());
        }
        GuiHelper.drawSectionHeaderAccent(graphics, font, x, y + 155, 86, "DEFENSE POSTURE");
        // Posture is compared as the string GUARD, and any other value counts as patrol. The
        // button for the posture already in force is disabled and marked with a leading ">".
        boolean guard = "GUARD".equals(province.garrisonPosture());
        GuiHelper.drawButton(graphics, font, x, y + 169, 74, 17,
                guard ? "> GUARD" : "GUARD", GuiHelper.isHovered(mouseX, mouseY, x, y + 169, 74, 17),
                province.garrisonManageable() && !guard);
        GuiHelper.drawButton(graphics, font, x + 80, y + 169, 74, 17,
                guard ? "PATROL" : "> PATROL",
                GuiHelper.isHovered(mouseX, mouseY, x + 80, y + 169, 74, 17),
                province.garrisonManageable() && guard);
        // DEPLOY needs manage rights, an active command center, no occupier and at least one squad
        // bit set. The click branch tests the same four conditions.
        boolean canDeploy = province.garrisonManageable()
                && province.commandCenterActive()
                && province.occupyingNationId().isEmpty()
                && province.garrisonSquadMask() != 0;
        GuiHelper.drawButton(graphics, font, x, y + 190, 74, 18, "DEPLOY",
                GuiHelper.isHovered(mouseX, mouseY, x, y + 190, 74, 18), canDeploy);
        GuiHelper.drawButton(graphics, font, x + 80, y + 190, 74, 18, "STAND DOWN",
                GuiHelper.isHovered(mouseX, mouseY, x + 80, y + 190, 74, 18),
                province.garrisonManageable() && province.garrisonDeployed());
    }

    /**
     * Maps a readiness percentage to one of three colors: 75 and up, 40 to 74, and below 40. For
     * example, 74 gets the middle color.
     */
    private int readinessColor(int readiness) {
        return readiness >= 75 ? 0xFF00FF00 : readiness >= 40 ? 0xFFFFAA00 : 0xFFFF4444;
    }

    /**
     * Lists the other nations sorted by display name ignoring case, shows at most five with their
     * status, and offers WAR and PEACE buttons for selectedNationId. The click branch rebuilds the
     * same sorted list with limit(5) to map rows back to ids.
     */
    private void renderDiplomacyTab(GuiGraphics graphics, Font font, int gx, int gy, int w, int mouseX, int mouseY) {
        int x = gx + 8;
        int y = gy + 8;
        GuiHelper.drawSectionHeader(graphics, font, x, y, w - 16, "DIPLOMATIC RELATIONS");

        Optional<NationSnapshot> nationOpt = getPlayerNation();
        if (nationOpt.isEmpty()) return;
        NationSnapshot nation = nationOpt.get();

        Map<String, String> allNations = ClientNationData.getAllNationNames();

        int rowY = y + 18;
        int maxRows = 5;
        int shown = 0;

        List<Map.Entry<String, String>> targets = allNations.entrySet().stream()
                .filter(entry -> !entry.getKey().equals(nation.getId()))
                .sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER)).toList();
        // Defaults the selection to the first sorted target, so the buttons have a subject as soon
        // as another nation exists.
        if (selectedNationId.isEmpty() && !targets.isEmpty()) {
            selectedNationId = targets.getFirst().getKey();
        }
        for (Map.Entry<String, String> entry : targets) {
            if (shown >= maxRows) break;
            Nation.DiplomacyStatus status = nation.getDiplomacy(entry.getKey());
            // Status color for the row label; any status other than the four listed uses the
            // neutral color.
            int statusColor = switch (status) {
                case AT_WAR -> 0xFFFF4444;
                case ALLIED -> 0xFF00FF00;
                case SUPPLY_PACT -> 0xFFFFAA00;
                case VASSAL -> 0xFF00FFCC;
                default -> 0xFF888888;
            };
            drawDiploRow(graphics, font, x + 4, rowY, entry.getValue(),
                    status.name(), statusColor, entry.getKey().equals(selectedNationId),
                    GuiHelper.isHovered(mouseX, mouseY, x + 4, rowY, 288, 16));
            rowY += 20;
            shown++;
        }
        if (shown == 0) {
            graphics.drawString(font, Component.literal("No other nations exist yet."), x + 4, rowY, 0xFF888888);
        } else {
            int buttonY = y + 124;
            // DECLARE WAR requires the DIPLOMACY permission, no war already with the selection,
            // and canDeclareWar. PEACE is usable only while at war with the selection.
            boolean leader = nation.hasPermission(Nation.Permission.DIPLOMACY);
            Nation.DiplomacyStatus selectedStatus = nation.getDiplomacy(selectedNationId);
            GuiHelper.drawButton(graphics, font, x + 4, buttonY, 136, 18, "DECLARE WAR",
                    GuiHelper.isHovered(mouseX, mouseY, x + 4, buttonY, 136, 18),
                    leader && selectedStatus != Nation.DiplomacyStatus.AT_WAR && nation.canDeclareWar());
            GuiHelper.drawButton(graphics, font, x + 148, buttonY, 136, 18, "OFFER / ACCEPT PEACE",
                    GuiHelper.isHovered(mouseX, mouseY, x + 148, buttonY, 136, 18),
                    leader && selectedStatus == Nation.DiplomacyStatus.AT_WAR);
        }
    }

    /**
     * Shows four stat boxes, peace and surrender controls for the current war target, and the
     * first three government log entries. A FULL RECORD button opens the scrolling overlay.
     */
    private void renderStrategyTab(GuiGraphics graphics, Font font, int gx, int gy, int w, int mouseX, int mouseY) {
        int x = gx + 8;
        int y = gy + 8;
        GuiHelper.drawSectionHeader(graphics, font, x, y, w - 16, "STRATEGIC OPERATIONS");

        Optional<NationSnapshot> nationOpt = getPlayerNation();
        if (nationOpt.isEmpty()) return;
        NationSnapshot nation = nationOpt.get();

        int rowY = y + 18;
        GuiHelper.drawStatBox(graphics, font, x + 4, rowY, 136, 32,
                "COMBAT ASSETS", Integer.toString(nation.combatAssets()), 0xFF00FFCC);
        GuiHelper.drawStatBox(graphics, font, x + 148, rowY, 136, 32,
                "FORCE READINESS", nation.forceReadiness() + "%", readinessColor(nation.forceReadiness()));
        GuiHelper.drawStatBox(graphics, font, x + 4, rowY + 38, 136, 32,
                "ACTIVE ORDERS", Integer.toString(nation.activeOrderCount()), 0xFF00FF00);
        GuiHelper.drawStatBox(graphics, font, x + 148, rowY + 38, 136, 32,
                "DEPLOYED GARRISONS", Integer.toString(nation.activeGarrisonCount()), 0xFFFFAA00);

        // getWarTarget yields a single enemy even when several wars exist. The peace button, the
        // surrender button and the label all act on that one id.
        String warTarget = getWarTarget(nation);
        int buttonY = rowY + 76;
        boolean leader = nation.hasPermission(Nation.Permission.DIPLOMACY);
        GuiHelper.drawButton(graphics, font, x + 4, buttonY, 136, 18, "OFFER PEACE",
                GuiHelper.isHovered(mouseX, mouseY, x + 4, buttonY, 136, 18),
                leader && !warTarget.isEmpty());
        GuiHelper.drawButton(graphics, font, x + 148, buttonY, 136, 18, "SURRENDER CAMPAIGN",
                GuiHelper.isHovered(mouseX, mouseY, x + 148, buttonY, 136, 18),
                leader && !warTarget.isEmpty());
        graphics.drawString(font, Component.literal(warTarget.isEmpty()
                        ? "No active campaign" : "Active enemy: "
                + ClientNationData.getAllNationNames().getOrDefault(warTarget, warTarget)),
                x + 4, buttonY + 24, warTarget.isEmpty() ? 0xFF888888 : 0xFFFF4444);

        int logY = buttonY + 40;
        GuiHelper.drawSectionHeader(graphics, font, x, logY, w - 16, "GOVERNMENT RECORD");
        // Only the first three log entries, in list order, are shown; the first line is drawn
        // brighter.
        List<NationSnapshot.GovernanceEntrySnapshot> entries =
                nation.governanceLog().stream().limit(3).toList();
        if (entries.isEmpty()) {
            graphics.drawString(font, Component.literal("No government actions recorded."),
                    x + 4, logY + 15, 0xFF888888);
        } else {
            for (int i = 0; i < entries.size(); i++) {
                NationSnapshot.GovernanceEntrySnapshot entry = entries.get(i);
                String line = "[" + entry.category() + "] " + entry.actor() + ": " + entry.detail();
                graphics.drawString(font, Component.literal(GuiHelper.fitText(font, line, w - 24)),
                        x + 4, logY + 15 + i * 13, i == 0 ? 0xFFCCCCCC : 0xFF888888);
            }
        }
        GuiHelper.drawButton(graphics, font, x + 188, logY + 52, 96, 16, "FULL RECORD",
                GuiHelper.isHovered(mouseX, mouseY, x + 188, logY + 52, 96, 16),
                !nation.governanceLog().isEmpty());
    }

    /**
     * Pages the roster eight rows at a time and shows a detail pane with rank controls for the
     * selected member, plus a recruitment field. Each button's enable rule here is repeated
     * condition for condition in the tab-4 click branch.
     */
    private void renderMembersTab(GuiGraphics graphics, Font font, int gx, int gy, int w, int mouseX, int mouseY) {
        int x = gx + 8;
        int y = gy + 8;
        NationSnapshot nation = getPlayerNation().orElse(null);
        if (nation == null) return;
        GuiHelper.drawSectionHeader(graphics, font, x, y, w - 16, "CHAIN OF COMMAND");

        int rowY = y + 18;
        memberOffset = Math.max(0, Math.min(memberOffset, Math.max(0, nation.members().size() - 8)));
        List<NationSnapshot.MemberSnapshot> members =
                nation.members().subList(memberOffset, Math.min(nation.members().size(), memberOffset + 8));
        // Range label; offset 8 with 3 visible of 11 shows "9-11 / 11", and an empty roster shows
        // "0 / 0" rather than "1-0".
        String rosterCount = (nation.members().isEmpty() ? "0" : memberOffset + 1 + "-"
                + (memberOffset + members.size())) + " / " + nation.members().size();
        graphics.drawString(font, Component.literal(rosterCount), x + 146 - font.width(rosterCount), y + 4, 0xFF888888);
        for (int i = 0; i < members.size(); i++) {
            NationSnapshot.MemberSnapshot member = members.get(i);
            boolean selected = member.uuid().equals(selectedMemberUuid);
            int color = selected ? 0x5535C7E8
                    : GuiHelper.isHovered(mouseX, mouseY, x + 4, rowY + i * 18, 142, 16) ? 0x332D4661 : 0x22000000;
            graphics.fill(x + 4, rowY + i * 18, x + 146, rowY + i * 18 + 16, color);
            graphics.renderOutline(x + 4, rowY + i * 18, 142, 16, selected ? 0xFF00FFCC : 0x332D4661);
            GuiHelper.drawStatusDot(graphics, x + 8, rowY + i * 18 + 6, member.online());
            // Successors get a trailing star, which the placeholder text explains.
            String suffix = member.successor() ? " *" : "";
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, member.name() + suffix, 76)),
                    x + 16, rowY + i * 18 + 4, 0xFFFFFFFF);
            String rank = member.getRank().displayName();
            graphics.drawString(font, Component.literal(rank), x + 142 - font.width(rank),
                    rowY + i * 18 + 4, rankColor(member.getRank()));
        }
        NationSnapshot.MemberSnapshot selected = nation.members().stream()
                .filter(member -> member.uuid().equals(selectedMemberUuid))
                .findFirst().orElse(null);
        int detailX = x + 154;
        if (selected == null) {
            graphics.drawString(font, Component.literal("Select a member"), detailX + 4, rowY + 8, 0xFF888888);
            graphics.drawString(font, Component.literal("* designated successor"), detailX + 4, rowY + 24, 0xFF888888);
        } else {
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, selected.name(), 126)),
                    detailX + 4, rowY, 0xFFCCCCCC);
            graphics.drawString(font, Component.literal(selected.getRank().displayName()
                            + (selected.successor() ? " | Successor" : "")
                            + (selected.probationUntil() > System.currentTimeMillis() ? " | Probation" : "")),
                    detailX + 4, rowY + 13, rankColor(selected.getRank()));
            graphics.drawString(font, Component.literal(selected.online() ? "ONLINE"
                            : "Last active: " + relativeTime(selected.lastActive())),
                    detailX + 4, rowY + 26, selected.online() ? 0xFF00FF00 : 0xFF888888);
            // lower is true only when the viewer's rank outranks the selected member's rank. It
            // gates promote, demote and removal, so members of equal or higher rank cannot be
            // changed from here.
            boolean lower = nation.getViewerRank().outranks(selected.getRank());
            boolean rankAuthority = nation.hasPermission(Nation.Permission.MANAGE_RANKS) && lower;
            // PROMOTE is blocked for MARSHAL, so this button never produces a leader. It is also
            // blocked while the member's probation timestamp is still in the future.
            GuiHelper.drawButton(graphics, font, detailX + 4, rowY + 44, 62, 17, "PROMOTE",
                    GuiHelper.isHovered(mouseX, mouseY, detailX + 4, rowY + 44, 62, 17),
                    rankAuthority && selected.getRank() != Nation.Rank.MARSHAL
                            && selected.probationUntil() <= System.currentTimeMillis());
            GuiHelper.drawButton(graphics, font, detailX + 70, rowY + 44, 62, 17, "DEMOTE",
                    GuiHelper.isHovered(mouseX, mouseY, detailX + 70, rowY + 44, 62, 17),
                    rankAuthority && selected.getRank() != Nation.Rank.RECRUIT);
            GuiHelper.drawButton(graphics, font, detailX + 4, rowY + 65, 128, 17, "REMOVE MEMBER",
                    GuiHelper.isHovered(mouseX, mouseY, detailX + 4, rowY + 65, 128, 17),
                    nation.hasPermission(Nation.Permission.MANAGE_MEMBERS) && lower);
            // Succession and transfer need a LEADER viewer and a target who is not LEADER. Removal
            // and transfer open the confirmation box, while succession is sent at once.
            boolean leader = nation.getViewerRank() == Nation.Rank.LEADER
                    && selected.getRank() != Nation.Rank.LEADER;
            GuiHelper.drawButton(graphics, font, detailX + 4, rowY + 86, 128, 17, "DESIGNATE SUCCESSOR",
                    GuiHelper.isHovered(mouseX, mouseY, detailX + 4, rowY + 86, 128, 17),
                    leader);
            GuiHelper.drawButton(graphics, font, detailX + 4, rowY + 107, 128, 17, "TRANSFER LEADERSHIP",
                    GuiHelper.isHovered(mouseX, mouseY, detailX + 4, rowY + 107, 128, 17),
                    leader);
            // The hint repeats the outranks test used for the buttons; LEADER targets get their
            // own wording.
            String authorityHint = selected.getRank() == Nation.Rank.LEADER
                    ? "Highest authority - protected"
                    : nation.getViewerRank().outranks(selected.getRank())
                    ? "Within your authority"
                    : "Protected: equal or superior rank";
            graphics.drawString(font, Component.literal(authorityHint), detailX + 4, rowY + 129,
                    nation.getViewerRank().outranks(selected.getRank()) ? 0xFF00FF00 : 0xFF888888);
        }
        // Recruitment sits at y + 165, which the click branch reaches as paneY + 165.
        int inviteY = y + 165;
        GuiHelper.drawSectionHeader(graphics, font, x, inviteY, w - 16, "RECRUITMENT");
        boolean canInvite = nation.hasPermission(Nation.Permission.MANAGE_MEMBERS);
        graphics.fill(x + 4, inviteY + 15, x + 208, inviteY + 33, 0xFF0A0F14);
        graphics.renderOutline(x + 4, inviteY + 15, 204, 18,
                inviteInputFocused ? 0xFF00FFCC : 0xFF2A3A4E);
        String inviteText = inviteNameInput.isEmpty() ? "Online player name..." : inviteNameInput;
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, inviteText, 194)),
                x + 9, inviteY + 20, inviteNameInput.isEmpty() ? 0xFF888888 : 0xFFFFFFFF);
        // SEND INVITE needs MANAGE_MEMBERS and a non-blank name. charTyped caps the field at 32
        // characters, and the tab-4 click branch and key code 257 send it trimmed.
        GuiHelper.drawButton(graphics, font, x + 214, inviteY + 15, 74, 18, "SEND INVITE",
                GuiHelper.isHovered(mouseX, mouseY, x + 214, inviteY + 15, 74, 18),
                canInvite && !inviteNameInput.isBlank());
        graphics.drawString(font, Component.literal("Recruits serve 10m probation. Invitations expire after 15m."),
                x + 4, inviteY + 39, 0xFF888888);
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font,
                        "Soldier: facilities | Officer: territory, orders, members | Marshal: ranks | Leader: diplomacy", w - 24)),
                x + 4, inviteY + 50, 0xFF888888);
    }

    /**
     * Shows the unread summary with ACKNOWLEDGE ALL, four filter tabs, a four-row page of
     * filteredAlerts, and actions for the selected alert. The selection is looked up in the
     * unfiltered list, so it persists while paging.
     */
    private void renderAlertsTab(GuiGraphics graphics, Font font, int gx, int gy, int w, int mouseX, int mouseY) {
        int x = gx + 8;
        int y = gy + 8;
        NationSnapshot nation = getPlayerNation().orElse(null);
        if (nation == null) return;
        GuiHelper.drawSectionHeader(graphics, font, x, y, w - 16, "NATIONAL ALERT CENTER");

        String unread = nation.unreadAlertCount() == 0 ? "All reports acknowledged"
                : nation.unreadAlertCount() + " unread operational report"
                + (nation.unreadAlertCount() == 1 ? "" : "s");
        graphics.drawString(font, Component.literal(unread), x + 4, y + 19,
                nation.unreadAlertCount() > 0 ? 0xFFFFAA00 : 0xFF00FF00);
        GuiHelper.drawButton(graphics, font, x + 190, y + 15, 94, 17, "ACKNOWLEDGE ALL",
                GuiHelper.isHovered(mouseX, mouseY, x + 190, y + 15, 94, 17), nation.unreadAlertCount() > 0);
        String[] filters = {"ALL", "PRIORITY", "SECURITY", "LOGISTICS"};
        int filterY = y + 38;
        for (int i = 0; i < filters.length; i++) {
            int filterX = x + 4 + i * 72;
            GuiHelper.drawTabButton(graphics, font, filterX, filterY, 68, 17,
                    filters[i], alertFilter == i);
        }
        List<NationSnapshot.AlertSnapshot> filtered = filteredAlerts(nation);
        // Same four-row clamp as the click and scroll paths; 6 alerts allow offsets 0 to 2.
        alertOffset = Math.max(0, Math.min(alertOffset, Math.max(0, filtered.size() - 4)));
        List<NationSnapshot.AlertSnapshot> visible =
                filtered.subList(alertOffset, Math.min(filtered.size(), alertOffset + 4));
        int rowY = y + 58;
        for (int i = 0; i < visible.size(); i++) {
            NationSnapshot.AlertSnapshot alert = visible.get(i);
            int currentY = rowY + i * 29;
            int severityColor = alertSeverityColor(alert.getSeverity());
            boolean hovered = GuiHelper.isHovered(mouseX, mouseY, x + 4, currentY, 284, 27);
            boolean selected = alert.id().equals(selectedAlertId);
            graphics.fill(x + 4, currentY, x + 288, currentY + 27,
                    selected ? 0x5535C7E8 : hovered ? 0x44334A60 : alert.unread() ? 0x33223A4E : 0x22000000);
            graphics.renderOutline(x + 4, currentY, 284, 27,
                    selected ? 0xFF00FFCC : alert.unread() ? severityColor : 0x443A4A5A);
            graphics.fill(x + 4, currentY, x + 7, currentY + 27, severityColor);
            if (alert.unread()) graphics.fill(x + 10, currentY + 5, x + 14, currentY + 9, severityColor);
            String title = alert.severity() + " | " + alert.title();
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, title, 190)),
                    x + 18, currentY + 4, alert.unread() ? severityColor : 0xFFCCCCCC);
            String age = relativeTime(alert.timestamp());
            graphics.drawString(font, Component.literal(age), x + 282 - font.width(age),
                    currentY + 4, 0xFF888888);
            // The coordinate suffix is added only when the alert carries a location; otherwise the
            // detail line ends with the text itself.
            String location = alert.hasLocation()
                    ? " | @ " + alert.blockX() + ", " + alert.blockY() + ", " + alert.blockZ() : "";
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font,
                            "[" + alert.status() + " | " + alertProvinceName(nation, alert)
                                    + " | " + alert.category()
                                    + "] " + alert.detail() + location, 262)),
                    x + 18, currentY + 16, 0xFF888888);
        }
        if (visible.isEmpty()) {
            graphics.drawString(font, Component.literal("No alerts match this operational filter."),
                    x + 8, rowY + 12, 0xFF888888);
        }
        NationSnapshot.AlertSnapshot selected = selectedAlert(nation);
        // Every action needs a selected alert that the snapshot marks manageable. RESPOND also
        // needs an active alert with a location, while RESOLVE and DISMISS need it to be active.
        boolean canManage = selected != null && selected.manageable();
        boolean activeSelection = selected != null && selected.isActive();
        int actionY = y + 179;
        // 0 shows SQ ALL, and 1 to 3 show a letter; alertSquad 2 gives "SQ B".
        String squadLabel = alertSquad == 0 ? "SQ ALL" : "SQ " + (char) ('A' + alertSquad - 1);
        GuiHelper.drawButton(graphics, font, x + 4, actionY, 56, 17, squadLabel,
                GuiHelper.isHovered(mouseX, mouseY, x + 4, actionY, 56, 17), canManage);
        GuiHelper.drawButton(graphics, font, x + 64, actionY, 72, 17, "RESPOND",
                GuiHelper.isHovered(mouseX, mouseY, x + 64, actionY, 72, 17),
                canManage && activeSelection && selected.hasLocation());
        GuiHelper.drawButton(graphics, font, x + 140, actionY, 68, 17, "RESOLVE",
                GuiHelper.isHovered(mouseX, mouseY, x + 140, actionY, 68, 17),
                canManage && activeSelection);
        GuiHelper.drawButton(graphics, font, x + 212, actionY, 76, 17, "DISMISS",
                GuiHelper.isHovered(mouseX, mouseY, x + 212, actionY, 76, 17),
                canManage && activeSelection);
        // An empty filtered list shows "0 reports"; otherwise the count shows the visible range,
        // such as "5-8 / 9".
        String count = filtered.isEmpty() ? "0 reports"
                : (alertOffset + 1) + "-" + (alertOffset + visible.size()) + " / " + filtered.size();
        graphics.drawString(font, Component.literal(count), x + 4, y + 202, 0xFF888888);
        graphics.drawString(font, Component.literal("Select report | Province authority controls response"),
                x + 76, y + 202, 0xFF888888);
    }

    /**
     * Turns alertFilter into a predicate over severity or exact category strings; any other index
     * keeps everything. render, mouseClicked and mouseScrolled all call this, so a row index means
     * the same alert in each.
     */
    private List<NationSnapshot.AlertSnapshot> filteredAlerts(NationSnapshot nation) {
        return nation.alerts().stream().filter(alert -> switch (alertFilter) {
            case 1 -> alert.getSeverity() == NationalAlert.Severity.CRITICAL
                    || alert.getSeverity() == NationalAlert.Severity.WARNING;
            case 2 -> alert.category().equals("CAPITAL") || alert.category().equals("BORDER")
                    || alert.category().equals("MISSILE");
            case 3 -> alert.category().equals("LOGISTICS") || alert.category().equals("INDUSTRY");
            default -> true;
        }).toList();
    }

    /**
     * Searches the full alert list. It is null when nothing is selected or the alert has left the
     * snapshot, which disables every alert action button.
     */
    private NationSnapshot.AlertSnapshot selectedAlert(NationSnapshot nation) {
        return nation.alerts().stream().filter(alert -> alert.id().equals(selectedAlertId))
                .findFirst().orElse(null);
    }

    /**
     * Alerts without a province id read NATIONAL, and ids that match no current province read
     * UNASSIGNED.
     */
    private String alertProvinceName(NationSnapshot nation, NationSnapshot.AlertSnapshot alert) {
        if (alert.provinceId().isEmpty()) return "NATIONAL";
        return nation.provinces().stream().filter(province -> province.id().equals(alert.provinceId()))
                .map(NationSnapshot.ProvinceSnapshot::name).findFirst().orElse("UNASSIGNED");
    }

    /**
     * Linear lookup by id in the current snapshot; null when the id is empty or stale.
     */
    private NationSnapshot.ProvinceSnapshot selectedProvince(NationSnapshot nation) {
        return nation.provinces().stream().filter(province -> province.id().equals(selectedProvinceId))
                .findFirst().orElse(null);
    }

    /**
     * Members at OFFICER authority or above, excluding LEADER, in roster order.
     * provinceGovernorIndex refers to this order, so a roster change between snapshots can move
     * the index onto a different member.
     */
    private List<NationSnapshot.MemberSnapshot> governorCandidates(NationSnapshot nation) {
        return nation.members().stream()
                .filter(member -> member.getRank().authority() >= Nation.Rank.OFFICER.authority())
                .filter(member -> member.getRank() != Nation.Rank.LEADER)
                .toList();
    }

    /**
     * A LEADER may rename any province; anyone else must hold the province's governorUUID. Either
     * way the trimmed draft needs at least 3 characters, so "ab " fails. A missing nation counts
     * as RECRUIT, and a null province returns false.
     */
    private boolean canRenameProvince(NationSnapshot.ProvinceSnapshot province) {
        if (province == null) return false;
        if (getPlayerNation().map(NationSnapshot::getViewerRank).orElse(Nation.Rank.RECRUIT)
                == Nation.Rank.LEADER) {
            return provinceNameInput.trim().length() >= 3;
        }
        return minecraft != null && minecraft.player != null
                && minecraft.player.getUUID().toString().equals(province.governorUUID())
                && provinceNameInput.trim().length() >= 3;
    }

    /**
     * Switch expression without a default over the severity enum; it supplies the stripe, outline
     * and title color for each alert row.
     */
    private int alertSeverityColor(NationalAlert.Severity severity) {
        return switch (severity) {
            case CRITICAL -> 0xFFFF4444;
            case WARNING -> 0xFFFFAA00;
            case ADVISORY -> 0xFF00FFCC;
            case INFO -> 0xFF00FF00;
        };
    }

    /**
     * Any pendingAction other than kick_member is worded as a leadership transfer, so a new
     * confirmable action also needs its own text here. The button rectangles are repeated in
     * mouseClicked against the same centered 244 by 86 box.
     */
    private void renderConfirmation(GuiGraphics graphics, int mouseX, int mouseY) {
        int boxW = 244;
        int boxH = 86;
        int x = (width - boxW) / 2;
        int y = (height - boxH) / 2;
        graphics.fill(0, 0, width, height, 0x99000000);
        GuiHelper.drawBackground(graphics, x, y, boxW, boxH);
        GuiHelper.drawHeader(graphics, font, x, y, boxW, "CONFIRM GOVERNMENT ACTION");
        String text = pendingAction.equals("kick_member")
                ? "Remove " + pendingTargetName + " from the nation?"
                : "Transfer full national authority to " + pendingTargetName + "?";
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, text, boxW - 20)),
                x + 10, y + 34, 0xFFCCCCCC);
        GuiHelper.drawButton(graphics, font, x + 12, y + 58, 102, 18, "CONFIRM",
                GuiHelper.isHovered(mouseX, mouseY, x + 12, y + 58, 102, 18), true);
        GuiHelper.drawButton(graphics, font, x + 130, y + 58, 102, 18, "CANCEL",
                GuiHelper.isHovered(mouseX, mouseY, x + 130, y + 58, 102, 18), true);
    }

    /**
     * Draws the full record as a centered box whose height adapts to the window. The offset is
     * re-clamped every frame in case the log shrank since it was opened.
     */
    private void renderGovernanceLog(GuiGraphics graphics, int mouseX, int mouseY) {
        NationSnapshot nation = getPlayerNation().orElse(null);
        if (nation == null) return;
        int boxW = 292;
        int boxH = governanceBoxHeight();
        int pageSize = governancePageSize();
        int x = (width - boxW) / 2;
        int y = (height - boxH) / 2;
        // Dim backdrop behind the record
        graphics.fill(0, 0, width, height, 0xCC000000);
        graphics.fill(x, y, x + boxW, y + boxH, 0xFF08111D);
        GuiHelper.drawBackground(graphics, x, y, boxW, boxH);
        // Opaque inner fill for the log card
        graphics.fill(x + 3, y + 21, x + boxW - 3, y + boxH - 3, 0xFF0C1825);
        GuiHelper.drawHeader(graphics, font, x, y, boxW, "NATIONAL GOVERNMENT RECORD");
        // Clamps to [0, size - pageSize]; 20 entries with an 8-row page allow offsets 0 to 12.
        governanceLogOffset = Math.max(0, Math.min(governanceLogOffset,
                Math.max(0, nation.governanceLog().size() - pageSize)));
        List<NationSnapshot.GovernanceEntrySnapshot> entries =
                nation.governanceLog().subList(governanceLogOffset,
                        Math.min(nation.governanceLog().size(), governanceLogOffset + pageSize));
        // Scissor keeps rows from spilling past the list area onto the footer with the count and
        // CLOSE button.
        graphics.enableScissor(x + 7, y + 24, x + boxW - 7, y + boxH - 32);
        for (int i = 0; i < entries.size(); i++) {
            NationSnapshot.GovernanceEntrySnapshot entry = entries.get(i);
            int rowY = y + 27 + i * 15;
            graphics.fill(x + 8, rowY, x + boxW - 8, rowY + 13,
                    i % 2 == 0 ? 0x22000000 : 0x11000000);
            String age = relativeTime(entry.timestamp());
            String line = age + " | " + entry.category() + " | " + entry.actor()
                    + ": " + entry.detail();
            graphics.drawString(font, Component.literal(GuiHelper.fitText(font, line, boxW - 24)),
                    x + 12, rowY + 3, i == 0 ? 0xFFCCCCCC : 0xFF888888);
        }
        graphics.disableScissor();
        if (entries.isEmpty()) {
            graphics.drawString(font, Component.literal("No actions recorded."), x + 12, y + 32, 0xFF888888);
        }
        String count = nation.governanceLog().isEmpty() ? "0 entries"
                : (governanceLogOffset + 1) + "-" + (governanceLogOffset + entries.size())
                + " / " + nation.governanceLog().size();
        graphics.drawString(font, Component.literal(count), x + 10, y + boxH - 21, 0xFF888888);
        GuiHelper.drawButton(graphics, font, x + boxW - 78, y + boxH - 27, 66, 18, "CLOSE",
                GuiHelper.isHovered(mouseX, mouseY, x + boxW - 78, y + boxH - 27, 66, 18), true);
    }

    /**
     * Window height minus 16, bounded to 103 through 238. A 200-pixel window gives 184 and a
     * 400-pixel window gives 238. mouseClicked uses it to find CLOSE, so the overlay and its hit
     * box stay aligned.
     */
    private int governanceBoxHeight() {
        return Math.max(103, Math.min(238, height - 16));
    }

    /**
     * Rows that fit on a 15-pixel pitch after 58 pixels of header and footer, bounded to 3 through
     * 12. A 184-pixel box gives (184 - 58) / 15 = 8 rows, and 238 gives 12.
     */
    private int governancePageSize() {
        return Math.max(3, Math.min(12, (governanceBoxHeight() - 58) / 15));
    }

    /**
     * One color per rank, used for the roster rank text and the detail pane rank line.
     */
    private int rankColor(Nation.Rank rank) {
        return switch (rank) {
            case LEADER -> 0xFFFFAA00;
            case MARSHAL -> 0xFFFF4444;
            case OFFICER -> 0xFF00FFCC;
            case SOLDIER -> 0xFF00FF00;
            case RECRUIT -> 0xFF888888;
        };
    }

    /**
     * Non-positive timestamps read unknown, and future times clamp to 0m. Under 60 minutes it
     * shows minutes, under 48 hours it shows hours, otherwise whole days. So 90 minutes is "1h
     * ago", and 3000 minutes is 50 hours, shown as "2d ago".
     */
    private String relativeTime(long timestamp) {
        if (timestamp <= 0) return "unknown";
        long minutes = Math.max(0, (System.currentTimeMillis() - timestamp) / 60_000);
        if (minutes < 60) return minutes + "m ago";
        long hours = minutes / 60;
        if (hours < 48) return hours + "h ago";
        return (hours / 24) + "d ago";
    }

    /**
     * Returns the first id from the cached nation-name key set, other than the player's own, whose
     * status is AT_WAR. With several wars, which one wins depends on that set's iteration order.
     * An empty string means no war.
     */
    private String getWarTarget(NationSnapshot nation) {
        return ClientNationData.getAllNationNames().keySet().stream()
                .filter(id -> !id.equals(nation.getId()))
                .filter(id -> nation.getDiplomacy(id) == Nation.DiplomacyStatus.AT_WAR)
                .findFirst().orElse("");
    }

    /**
     * Draws one 288-pixel row: the name is cut to 150 pixels and the bracketed status sits near
     * the right edge.
     */
    private void drawDiploRow(GuiGraphics graphics, Font font, int x, int y,
                              String nation, String status, int statusColor,
                              boolean selected, boolean hovered) {
        graphics.fill(x, y, x + 288, y + 16, selected ? 0x5535C7E8 : hovered ? 0x332D4661 : 0x22000000);
        graphics.renderOutline(x, y, 288, 16, selected ? 0xFF00FFCC : 0x332D4661);
        graphics.drawString(font, Component.literal(GuiHelper.fitText(font, nation, 150)), x + 4, y + 4, 0xFFFFFFFF);
        int statusX = x + 288 - font.width(status) - 8;
        graphics.drawString(font, Component.literal("[" + status + "]"), statusX, y + 4, statusColor);
    }

    /**
     * Handles clicks in strict priority: record overlay, confirmation box, wizard, no-nation
     * prompt, tab strip, then the active tab's controls. Each branch returns true once it acts.
     * Each enable check repeats the render-time rule, so a disabled button does nothing.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = (width - GUI_WIDTH) / 2;
        int y = (height - GUI_HEIGHT) / 2;
        int centerX = x + GUI_WIDTH / 2;

        // While the record is open, every click is consumed and only CLOSE acts, at boxX + 214,
        // which is 292 - 78. Because of this, the record and the confirmation box can never be
        // opened together.
        if (showGovernanceLog) {
            int boxX = (width - 292) / 2;
            int boxH = governanceBoxHeight();
            int boxY = (height - boxH) / 2;
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    boxX + 214, boxY + boxH - 27, 66, 18)) {
                showGovernanceLog = false;
            }
            return true;
        }

        // A pending confirmation blocks all other input. CONFIRM sends the stored action with the
        // stored member UUID, and both buttons clear the pending state.
        if (!pendingAction.isEmpty()) {
            int boxX = (width - 244) / 2;
            int boxY = (height - 86) / 2;
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, boxX + 12, boxY + 58, 102, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload(pendingAction, pendingTargetUuid));
                clearConfirmation();
                return true;
            }
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, boxX + 130, boxY + 58, 102, 18)) {
                clearConfirmation();
                return true;
            }
            return true;
        }

        if (showCreationForm) {
            // The name field takes focus only on step 0. Any other click in the wizard clears
            // focus before the later checks run.
            if (creationStep == 0 && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    x + 20, y + 91, GUI_WIDTH - 40, 19)) {
                nameInputFocused = true;
                return true;
            }
            nameInputFocused = false;
            if (creationStep == 0) {
                for (int i = 0; i < FOUNDING_COLORS.length; i++) {
                    int swatchX = x + 20 + (i % 6) * 47;
                    int swatchY = y + 145 + (i / 6) * 27;
                    if (GuiHelper.isHovered((int) mouseX, (int) mouseY, swatchX, swatchY, 40, 20)) {
                        selectedNationColor = FOUNDING_COLORS[i];
                        return true;
                    }
                }
            }
            // Only earlier step tabs are tested, so the wizard can be rewound but never skipped
            // forward.
            for (int i = 0; i < creationStep; i++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 13 + i * 101, y + 28, 94, 18)) {
                    creationStep = i;
                    return true;
                }
            }
            int buttonY = y + 247;
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 12, buttonY, 82, 20)) {
                // On step 0 this is CANCEL, which may close the screen when it was opened directly
                // into the wizard.
                if (creationStep > 0) creationStep--; else cancelCreationWizard();
                return true;
            }
            // Same readiness rule as renderCreationForm; without it, a disabled CONTINUE would
            // still advance.
            boolean ready = creationStep == 0 ? isCreationNameValid()
                    : creationStep == 1 ? hasRoyalCharter()
                    : hasRoyalCharter() && isCreationNameValid();
            if (ready && GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 210, buttonY, 98, 20)) {
                if (creationStep < 2) {
                    creationStep++;
                } else {
                    // Ratifying only sends the request and leaves the wizard on step 2. render
                    // closes the wizard once a snapshot shows the player's nation.
                    PacketDistributor.sendToServer(new C2SCreateNationPayload(
                            nationNameInput.trim(), selectedNationColor));
                }
                return true;
            }
            // Clicks that hit no wizard control go to the base Screen handling.
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Past the no-nation branch, nationOpt is known to be present, so the tab branches call
        // get() directly.
        Optional<NationSnapshot> nationOpt = getPlayerNation();
        if (nationOpt.isEmpty()) {
            List<NationInvitationSnapshot> invitations = ClientNationData.getInvitations();
            if (!invitations.isEmpty()) {
                NationInvitationSnapshot invitation = invitations.getFirst();
                // Same center as renderNoNationPrompt, so the invitation buttons line up with what
                // was drawn.
                int centerY = y + GUI_HEIGHT / 2;
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        centerX - 116, centerY - 10, 108, 18)) {
                    // Both invitation replies send the first invitation's nation id.
                    PacketDistributor.sendToServer(new C2SNationActionPayload(
                            "accept_invite", invitation.nationId()));
                    return true;
                }
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        centerX + 8, centerY - 10, 108, 18)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload(
                            "decline_invite", invitation.nationId()));
                    return true;
                }
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        centerX - 80, centerY + 32, 160, 20)) {
                    beginCreationWizard();
                    return true;
                }
                return super.mouseClicked(mouseX, mouseY, button);
            }
            int centerY = y + GUI_HEIGHT / 2;
            int btnW = 160;
            int btnH = 20;
            int btnX = centerX - btnW / 2;
            int btnY = centerY;
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, btnX, btnY, btnW, btnH)) {
                beginCreationWizard();
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        int tabY = y + 22;
        int tabW = (GUI_WIDTH - 12) / tabTitles.length;
        int tabH = 20;
        int tabStartX = x + 6;

        // Switching tabs clears text-field focus so typed characters cannot land in a field on a
        // hidden tab.
        for (int i = 0; i < tabTitles.length; i++) {
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, tabStartX + i * tabW, tabY, tabW, tabH)) {
                activeTab = i;
                inviteInputFocused = false;
                provinceNameInputFocused = false;
                return true;
            }
        }

        // Tab 0: Overview - handle quick action buttons
        if (activeTab == 0) {
            int contentY = tabY + tabH + 4;
            // midY repeats renderOverviewTab's y + 112, where that method's y is contentY + 8.
            int midY = contentY + 8 + 112;
            int btnY = midY + 14;
            int w = GUI_WIDTH - 8;
            int btnW = (w - 24) / 2;

            // x + 12 is the renderer's x + 4 after its 8-pixel inset.
            if (nationOpt.get().hasPermission(Nation.Permission.MANAGE_TERRITORY) && GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 12, btnY, btnW, 16)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("claim_chunk", ""));
                return true;
            }
            // ALERTS only switches to tab 5 and sends nothing.
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 8 + btnW + 12, btnY, btnW, 16)) {
                activeTab = 5;
                return true;
            }
        }

        // Tab 1: province selection, claims, administration and garrison
        if (activeTab == 1) {
            NationSnapshot nation = nationOpt.get();
            int contentY = tabY + tabH + 4;
            int paneX = x + 8;
            int paneY = contentY + 8;
            List<NationSnapshot.ProvinceSnapshot> provinces = nation.provinces();
            // Same clamp and sublist as renderTerritoryTab, so row i here is the row drawn at i.
            provinceOffset = Math.max(0, Math.min(provinceOffset, Math.max(0, provinces.size() - 5)));
            List<NationSnapshot.ProvinceSnapshot> visible =
                    provinces.subList(provinceOffset, Math.min(provinces.size(), provinceOffset + 5));
            for (int i = 0; i < visible.size(); i++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        paneX + 4, paneY + 18 + i * 26, 114, 23)) {
                    // Selecting a province reseeds the rename draft, drops field focus and
                    // restarts the governor picker at the first candidate.
                    selectedProvinceId = visible.get(i).id();
                    provinceNameInput = visible.get(i).name();
                    provinceNameInputFocused = false;
                    provinceGovernorIndex = 0;
                    return true;
                }
            }
            if (nation.hasPermission(Nation.Permission.MANAGE_TERRITORY)
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 4, paneY + 153, 114, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("claim_chunk", ""));
                return true;
            }
            NationSnapshot.ProvinceSnapshot selected = selectedProvince(nation);
            // Consumes the click even when no province is selected, so tab-1 clicks past this
            // point never reach super.
            if (selected == null) return true;
            int detailX = paneX + 126;
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, detailX, paneY + 17, 74, 18)) {
                provincePanel = 0; return true;
            }
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY, detailX + 78, paneY + 17, 76, 18)) {
                provincePanel = 1; provinceNameInputFocused = false; return true;
            }
            if (provincePanel == 0) {
                List<NationSnapshot.MemberSnapshot> candidates = governorCandidates(nation);
                boolean leader = nation.getViewerRank() == Nation.Rank.LEADER;
                if (leader && !candidates.isEmpty() && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX, paneY + 133, 18, 17)) {
                    // Wraps backward; index 0 with three candidates becomes 2.
                    provinceGovernorIndex = Math.floorMod(provinceGovernorIndex - 1, candidates.size());
                    return true;
                }
                if (leader && !candidates.isEmpty() && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 124, paneY + 133, 18, 17)) {
                    provinceGovernorIndex = Math.floorMod(provinceGovernorIndex + 1, candidates.size());
                    return true;
                }
                if (leader && !candidates.isEmpty() && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX, paneY + 154, 78, 17)) {
                    NationSnapshot.MemberSnapshot governor = candidates.get(
                            Math.floorMod(provinceGovernorIndex, candidates.size()));
                    // Argument is province id and governor UUID joined by a pipe. VACATE below
                    // sends the province id followed by an empty UUID.
                    PacketDistributor.sendToServer(new C2SNationActionPayload("assign_governor",
                            selected.id() + "|" + governor.uuid()));
                    return true;
                }
                if (leader && !selected.governorUUID().isEmpty()
                        && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 84, paneY + 154, 70, 17)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload("assign_governor",
                            selected.id() + "|"));
                    return true;
                }
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX, paneY + 190, 104, 18)) {
                    provinceNameInputFocused = true;
                    return true;
                }
                // A click anywhere else in the admin pane drops rename focus before RENAME is
                // tested.
                provinceNameInputFocused = false;
                if (canRenameProvince(selected) && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 108, paneY + 190, 46, 18)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload("rename_province",
                            selected.id() + "|" + provinceNameInput.trim()));
                    return true;
                }
            } else {
                provinceNameInputFocused = false;
                // All garrison controls share the garrisonManageable gate, as their drawn enabled
                // state does.
                if (selected.garrisonManageable()) {
                    for (int squad = 1; squad <= 3; squad++) {
                        int buttonX = detailX + (squad - 1) * 52;
                        if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                                buttonX, paneY + 133, 48, 17)) {
                            // The squad number sent is 1-based, matching the letters A to C rather
                            // than the mask bit.
                            PacketDistributor.sendToServer(new C2SNationActionPayload(
                                    "toggle_garrison_squad", selected.id() + "|" + squad));
                            return true;
                        }
                    }
                    // Only the posture not currently in force can be chosen, matching the disabled
                    // state drawn for the other button.
                    boolean guard = "GUARD".equals(selected.garrisonPosture());
                    if (!guard && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                            detailX, paneY + 169, 74, 17)) {
                        PacketDistributor.sendToServer(new C2SNationActionPayload(
                                "set_garrison_posture", selected.id() + "|GUARD"));
                        return true;
                    }
                    if (guard && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                            detailX + 80, paneY + 169, 74, 17)) {
                        PacketDistributor.sendToServer(new C2SNationActionPayload(
                                "set_garrison_posture", selected.id() + "|PATROL"));
                        return true;
                    }
                    if (selected.commandCenterActive()
                            && selected.occupyingNationId().isEmpty()
                            && selected.garrisonSquadMask() != 0
                            && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                            detailX, paneY + 190, 74, 18)) {
                        PacketDistributor.sendToServer(new C2SNationActionPayload(
                                "deploy_garrison", selected.id()));
                        return true;
                    }
                    if (selected.garrisonDeployed() && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                            detailX + 80, paneY + 190, 74, 18)) {
                        PacketDistributor.sendToServer(new C2SNationActionPayload(
                                "stand_down_garrison", selected.id()));
                        return true;
                    }
                }
            }
        }

        // Tab 2: Diplomacy
        if (activeTab == 2) {
            NationSnapshot nation = nationOpt.get();
            int contentY = tabY + tabH + 4;
            // rowY is renderDiplomacyTab's y + 18 after the 8-pixel inset. Rows sit on a 20-pixel
            // pitch, and limit(5) matches its maxRows.
            int rowY = contentY + 26;
            List<Map.Entry<String, String>> targets = ClientNationData.getAllNationNames().entrySet().stream()
                    .filter(entry -> !entry.getKey().equals(nation.getId()))
                    .sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER))
                    .limit(5).toList();
            for (int i = 0; i < targets.size(); i++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 12, rowY + i * 20, 288, 16)) {
                    selectedNationId = targets.get(i).getKey();
                    return true;
                }
            }
            int buttonY = contentY + 132;
            boolean leader = nation.hasPermission(Nation.Permission.DIPLOMACY);
            Nation.DiplomacyStatus status = nation.getDiplomacy(selectedNationId);
            // Besides the render conditions, this also requires a non-empty selection before
            // sending declare_war.
            if (leader && !selectedNationId.isEmpty() && status != Nation.DiplomacyStatus.AT_WAR
                    && nation.canDeclareWar()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 12, buttonY, 136, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("declare_war", selectedNationId));
                return true;
            }
            if (leader && status == Nation.DiplomacyStatus.AT_WAR
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 156, buttonY, 136, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("make_peace", selectedNationId));
                return true;
            }
        }

        // Tab 3: campaign actions and government record
        if (activeTab == 3) {
            int contentY = tabY + tabH + 4;
            NationSnapshot nation = nationOpt.get();
            String warTarget = getWarTarget(nation);
            boolean leader = nation.hasPermission(Nation.Permission.DIPLOMACY);
            // contentY + 102 equals the renderer's rowY + 76 with rowY = contentY + 26.
            int buttonY = contentY + 102;
            if (leader && !warTarget.isEmpty()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 12, buttonY, 136, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("make_peace", warTarget));
                return true;
            }
            if (leader && !warTarget.isEmpty()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY, x + 156, buttonY, 136, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("surrender", warTarget));
                return true;
            }
            // logY equals the renderer's buttonY + 40; FULL RECORD sits 52 pixels under it.
            int logY = contentY + 142;
            if (!nation.governanceLog().isEmpty() && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    x + 8 + 188, logY + 52, 96, 16)) {
                // The record always opens at its first entry.
                showGovernanceLog = true;
                governanceLogOffset = 0;
                return true;
            }
        }

        // Tab 4: government and membership controls
        if (activeTab == 4) {
            NationSnapshot nation = nationOpt.get();
            int contentY = tabY + tabH + 4;
            int paneX = x + 8;
            int paneY = contentY + 8;
            int rowY = paneY + 18;
            // Same eight-row clamp as renderMembersTab, so row i maps to the member drawn there.
            memberOffset = Math.max(0, Math.min(memberOffset, Math.max(0, nation.members().size() - 8)));
            List<NationSnapshot.MemberSnapshot> members = nation.members()
                    .subList(memberOffset, Math.min(nation.members().size(), memberOffset + 8));
            for (int i = 0; i < members.size(); i++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        paneX + 4, rowY + i * 18, 142, 16)) {
                    selectedMemberUuid = members.get(i).uuid();
                    inviteInputFocused = false;
                    return true;
                }
            }
            NationSnapshot.MemberSnapshot selected = nation.members().stream()
                    .filter(member -> member.uuid().equals(selectedMemberUuid))
                    .findFirst().orElse(null);
            int detailX = paneX + 154;
            if (selected != null) {
                boolean lower = nation.getViewerRank().outranks(selected.getRank());
                boolean rankAuthority = nation.hasPermission(Nation.Permission.MANAGE_RANKS) && lower;
                if (rankAuthority && selected.getRank() != Nation.Rank.MARSHAL
                        && selected.probationUntil() <= System.currentTimeMillis()
                        && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 4, rowY + 44, 62, 17)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload(
                            "promote_member", selected.uuid()));
                    return true;
                }
                if (rankAuthority && selected.getRank() != Nation.Rank.RECRUIT
                        && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 70, rowY + 44, 62, 17)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload(
                            "demote_member", selected.uuid()));
                    return true;
                }
                if (nation.hasPermission(Nation.Permission.MANAGE_MEMBERS) && lower
                        && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 4, rowY + 65, 128, 17)) {
                    // Removal waits for the confirmation box; the kick_member request is sent only
                    // from CONFIRM.
                    beginConfirmation("kick_member", selected);
                    return true;
                }
                boolean leader = nation.getViewerRank() == Nation.Rank.LEADER
                        && selected.getRank() != Nation.Rank.LEADER;
                if (leader && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 4, rowY + 86, 128, 17)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload("designate_successor", selected.uuid()));
                    return true;
                }
                if (leader && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        detailX + 4, rowY + 107, 128, 17)) {
                    beginConfirmation("transfer_leadership", selected);
                    return true;
                }
            }
            int inviteY = paneY + 165;
            // The invite field takes focus here; any other click below drops it.
            if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 4, inviteY + 15, 204, 18)) {
                inviteInputFocused = true;
                return true;
            }
            inviteInputFocused = false;
            if (nation.hasPermission(Nation.Permission.MANAGE_MEMBERS) && !inviteNameInput.isBlank()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY, paneX + 214, inviteY + 15, 74, 18)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload(
                        "invite_member", inviteNameInput.trim()));
                // The field is cleared after sending, so a repeat click does nothing until a new
                // name is typed.
                inviteNameInput = "";
                return true;
            }
        }

        if (activeTab == 5) {
            NationSnapshot nation = nationOpt.get();
            int contentY = tabY + tabH + 4;
            int paneX = x + 8;
            int paneY = contentY + 8;
            // Marks every alert read with a single request; the badge and counts update when the
            // next snapshot arrives.
            if (nation.unreadAlertCount() > 0
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 190, paneY + 15, 94, 17)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload("mark_alerts_read", ""));
                return true;
            }
            int filterY = paneY + 38;
            for (int i = 0; i < 4; i++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        paneX + 4 + i * 72, filterY, 68, 17)) {
                    // Changing the filter restarts paging and drops the selection, because both
                    // belong to the previous filtered list.
                    alertFilter = i;
                    alertOffset = 0;
                    selectedAlertId = "";
                    return true;
                }
            }
            List<NationSnapshot.AlertSnapshot> filtered = filteredAlerts(nation);
            alertOffset = Math.max(0, Math.min(alertOffset, Math.max(0, filtered.size() - 4)));
            int rowY = paneY + 58;
            List<NationSnapshot.AlertSnapshot> visible =
                    filtered.subList(alertOffset, Math.min(filtered.size(), alertOffset + 4));
            for (int i = 0; i < visible.size(); i++) {
                if (GuiHelper.isHovered((int) mouseX, (int) mouseY,
                        paneX + 4, rowY + i * 29, 284, 27)) {
                    NationSnapshot.AlertSnapshot alert = visible.get(i);
                    selectedAlertId = alert.id();
                    // Selecting an alert also echoes it to local chat, adding the dimension and
                    // block coordinates when it has a location. Passing false to
                    // displayClientMessage puts it in chat rather than the action bar.
                    if (minecraft != null && minecraft.player != null) {
                        String location = alert.hasLocation()
                                ? " | " + alert.dimension() + " @ " + alert.blockX()
                                + ", " + alert.blockY() + ", " + alert.blockZ() : "";
                        minecraft.player.displayClientMessage(Component.literal("["
                                + alert.severity() + "] " + alert.title()
                                + " - " + alert.detail() + location), false);
                    }
                    return true;
                }
            }
            NationSnapshot.AlertSnapshot selected = selectedAlert(nation);
            boolean canManage = selected != null && selected.manageable();
            int actionY = paneY + 179;
            if (canManage && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 4, actionY, 56, 17)) {
                // Cycles 0, 1, 2, 3 and back to 0.
                alertSquad = (alertSquad + 1) % 4;
                return true;
            }
            if (canManage && selected != null && selected.isActive() && selected.hasLocation()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 64, actionY, 72, 17)) {
                // Argument is the alert id and alertSquad joined by a pipe, where 0 means all
                // squads.
                PacketDistributor.sendToServer(new C2SNationActionPayload(
                        "respond_alert", selected.id() + "|" + alertSquad));
                return true;
            }
            if (canManage && selected != null && selected.isActive()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 140, actionY, 68, 17)) {
                // RESOLVED and DISMISSED both go through set_alert_status, differing only in the
                // status after the pipe.
                PacketDistributor.sendToServer(new C2SNationActionPayload(
                        "set_alert_status", selected.id() + "|RESOLVED"));
                return true;
            }
            if (canManage && selected != null && selected.isActive()
                    && GuiHelper.isHovered((int) mouseX, (int) mouseY,
                    paneX + 212, actionY, 76, 17)) {
                PacketDistributor.sendToServer(new C2SNationActionPayload(
                        "set_alert_status", selected.id() + "|DISMISSED"));
                return true;
            }
        }

        // Clicks that hit no control on the active tab fall through to the base Screen handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Accepts only printable ASCII 32 through 126, into the focused field: the nation name first,
     * then the invite name, then the province name. The tab check ignores a focus flag left set on
     * another tab.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The length check runs before appending on the untrimmed text, so the field can reach but
        // never exceed Config.maxNationNameLength.
        if (showCreationForm && creationStep == 0 && nameInputFocused
                && codePoint >= 32 && codePoint < 127
                && nationNameInput.length() < Config.maxNationNameLength) {
            nationNameInput += codePoint;
            return true;
        }
        if (activeTab == 4 && inviteInputFocused
                && codePoint >= 32 && codePoint < 127 && inviteNameInput.length() < 32) {
            inviteNameInput += codePoint;
            return true;
        }
        if (activeTab == 1 && provinceNameInputFocused
                && codePoint >= 32 && codePoint < 127 && provinceNameInput.length() < 24) {
            provinceNameInput += codePoint;
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * In the wizard, key 259 trims one character, 257 advances or ratifies under the CONTINUE
     * readiness rule, and 256 steps back or cancels. The invite and province fields reuse 259 and
     * 257 the same way. Anything unhandled reaches super.keyPressed.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (showCreationForm) {
            // Returns true even on an empty field, so the key never falls through.
            if (nameInputFocused && keyCode == 259) {
                if (!nationNameInput.isEmpty()) {
                    nationNameInput = nationNameInput.substring(0, nationNameInput.length() - 1);
                }
                return true;
            }
            if (keyCode == 257) {
                if (creationStep == 0 && isCreationNameValid()) {
                    creationStep = 1;
                } else if (creationStep == 1 && hasRoyalCharter()) {
                    creationStep = 2;
                } else if (creationStep == 2 && hasRoyalCharter() && isCreationNameValid()) {
                    PacketDistributor.sendToServer(new C2SCreateNationPayload(
                            nationNameInput.trim(), selectedNationColor));
                }
                return true;
            }
            // Consumed here, so on step 0 the key cancels the wizard rather than reaching
            // super.keyPressed. Cancelling may still close the screen through
            // openDirectlyToCreation.
            if (keyCode == 256) {
                if (creationStep > 0) creationStep--; else cancelCreationWizard();
                return true;
            }
        }
        if (activeTab == 4 && inviteInputFocused) {
            if (keyCode == 259 && !inviteNameInput.isEmpty()) {
                inviteNameInput = inviteNameInput.substring(0, inviteNameInput.length() - 1);
                return true;
            }
            // Same request and field reset as the SEND INVITE button. It does not check
            // MANAGE_MEMBERS, so the server's check decides.
            if (keyCode == 257 && !inviteNameInput.isBlank()) {
                PacketDistributor.sendToServer(new C2SNationActionPayload(
                        "invite_member", inviteNameInput.trim()));
                inviteNameInput = "";
                return true;
            }
        }
        if (activeTab == 1 && provinceNameInputFocused) {
            if (keyCode == 259 && !provinceNameInput.isEmpty()) {
                provinceNameInput = provinceNameInput.substring(0, provinceNameInput.length() - 1);
                return true;
            }
            // Sends rename only when canRenameProvince passes, but the key is consumed either way.
            if (keyCode == 257) {
                NationSnapshot nation = getPlayerNation().orElse(null);
                NationSnapshot.ProvinceSnapshot selected =
                        nation == null ? null : selectedProvince(nation);
                if (selected != null && canRenameProvince(selected)) {
                    PacketDistributor.sendToServer(new C2SNationActionPayload("rename_province",
                            selected.id() + "|" + provinceNameInput.trim()));
                }
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Scrolling moves one row per event, with negative scrollY moving down. It pages the record
     * overlay first; otherwise it pages the roster, the provinces or the filtered alerts,
     * depending on the tab. Each offset is clamped to the page size its renderer uses.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (showGovernanceLog) {
            NationSnapshot nation = getPlayerNation().orElse(null);
            if (nation != null) {
                // With 20 entries and 8 rows, scrolling down from 12 stays at 12, and scrolling up
                // from 0 stays at 0.
                governanceLogOffset = Math.max(0, Math.min(Math.max(0, nation.governanceLog().size()
                        - governancePageSize()), governanceLogOffset + (scrollY < 0 ? 1 : -1)));
            }
            return true;
        }
        if (activeTab == 4) {
            NationSnapshot nation = getPlayerNation().orElse(null);
            if (nation != null) {
                memberOffset = Math.max(0, Math.min(Math.max(0, nation.members().size() - 8),
                        memberOffset + (scrollY < 0 ? 1 : -1)));
            }
            return true;
        }
        if (activeTab == 1) {
            NationSnapshot nation = getPlayerNation().orElse(null);
            if (nation != null) {
                provinceOffset = Math.max(0, Math.min(Math.max(0, nation.provinces().size() - 5),
                        provinceOffset + (scrollY < 0 ? 1 : -1)));
            }
            return true;
        }
        if (activeTab == 5) {
            NationSnapshot nation = getPlayerNation().orElse(null);
            if (nation != null) {
                int size = filteredAlerts(nation).size();
                alertOffset = Math.max(0, Math.min(Math.max(0, size - 4), alertOffset + (scrollY < 0 ? 1 : -1)));
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Captures UUID and name at click time, so the box keeps its target even if the selection or
     * snapshot changes before confirming.
     */
    private void beginConfirmation(String action, NationSnapshot.MemberSnapshot member) {
        pendingAction = action;
        pendingTargetUuid = member.uuid();
        pendingTargetName = member.name();
    }

    /**
     * Starts at step 0 with an empty name, the first palette color and the name field focused.
     */
    private void beginCreationWizard() {
        showCreationForm = true;
        creationStep = 0;
        nationNameInput = "";
        selectedNationColor = 0x2E86DE;
        nameInputFocused = true;
    }

    /**
     * Resets the wizard fields, then closes the whole screen when it was opened directly into
     * founding.
     */
    private void cancelCreationWizard() {
        showCreationForm = false;
        creationStep = 0;
        nationNameInput = "";
        nameInputFocused = false;
        if (openDirectlyToCreation) onClose();
    }

    /**
     * Emptying pendingAction is what hides the box, because render and mouseClicked both test it.
     */
    private void clearConfirmation() {
        pendingAction = "";
        pendingTargetUuid = "";
        pendingTargetName = "";
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the dashboard is open.
        return false;
    }
}
