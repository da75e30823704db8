/*
 * Client-side entry points that the network layer calls to act on received payloads, each passing
 * its arguments straight to the boss dialogue overlay or the nation dashboard screen.
 */
package org.dorvovan.kingdoms.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.dorvovan.kingdoms.client.BossDialogueOverlay;
import org.dorvovan.kingdoms.client.gui.NationDashboardScreen;

public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {
    }

    public static void showBossDialogue(Component speaker, Component line) {
        BossDialogueOverlay.show(speaker, line);
    }

    /**
     * Replaces whatever screen is open with a new dashboard, passing both flags through to its
     * constructor.
     */
    public static void openNationDashboard(boolean openCreationWizard, boolean openAlerts) {
        Minecraft.getInstance().setScreen(new NationDashboardScreen(openCreationWizard, openAlerts));
    }
}
