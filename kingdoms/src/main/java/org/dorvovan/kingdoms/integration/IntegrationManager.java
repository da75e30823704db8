package org.dorvovan.kingdoms.integration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central manager for all mod integrations
 * Provides convenience methods for checking integration availability
 * and accessing integration-specific features
 */
public class IntegrationManager {

    // Cache for integration availability checks
    private static final Map<String, Boolean> integrationStatus = new HashMap<>();

    /**
     * Initialize all integrations during mod setup
     */
    public static void initializeAll() {
        // The integration classes are initialised before the cache is filled, because the cache
        // reads each integration's isAvailable() result only once.
        TacZIntegration.init();
        SuperbWarfareIntegration.init();
        CreateMekanismIntegration.init();
        TimelessClassicsIntegration.init();

        // Cache the status for quick lookups
        updateStatusCache();
    }

    /**
     * Update the cached integration status
     */
    private static void updateStatusCache() {
        // Keys must stay lowercase because lookups lowercase their input. This is the only place
        // the map is filled, so every check returns false until initializeAll() has run.
        integrationStatus.put("tacz", TacZIntegration.isAvailable());
        integrationStatus.put("superb_warfare", SuperbWarfareIntegration.isAvailable());
        integrationStatus.put("create", CreateMekanismIntegration.isCreateAvailable());
        integrationStatus.put("mekanism", CreateMekanismIntegration.isMekanismAvailable());
        integrationStatus.put("timeless_classics", TimelessClassicsIntegration.isAvailable());
    }

    /**
     * Check if a specific integration is available
     * @param integrationName Name of the integration (tacz, superb_warfare, create, mekanism, timeless_classics)
     * @return true if the integration mod is loaded
     */
    public static boolean isIntegrationAvailable(String integrationName) {
        // An unknown name gives false, and a null name throws NullPointerException. Mixed case
        // matches, so "TacZ" finds the "tacz" entry.
        return integrationStatus.getOrDefault(integrationName.toLowerCase(), false);
    }

    /**
     * Check if any military integration is available
     * @return true if TacZ, Superb Warfare or Timeless and Classics is loaded
     */
    public static boolean isAnyMilitaryIntegrationAvailable() {
        return isIntegrationAvailable("tacz") ||
               isIntegrationAvailable("superb_warfare") ||
               isIntegrationAvailable("timeless_classics");
    }

    /**
     * Check if any crafting/power integration is available
     * @return true if Create or Mekanism is loaded
     */
    public static boolean isAnyCraftingIntegrationAvailable() {
        return isIntegrationAvailable("create") ||
               isIntegrationAvailable("mekanism");
    }

    /**
     * Check if all specified integrations are available
     * @param integrationNames Array of integration names to check
     * @return true if all integrations are loaded
     */
    public static boolean areAllAvailable(String... integrationNames) {
        // An empty argument list returns true, since no name fails the check.
        for (String name : integrationNames) {
            if (!isIntegrationAvailable(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if any of the specified integrations are available
     * @param integrationNames Array of integration names to check
     * @return true if at least one integration is loaded
     */
    public static boolean isAnyAvailable(String... integrationNames) {
        // An empty argument list returns false, since no name passes the check.
        for (String name : integrationNames) {
            if (isIntegrationAvailable(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get detailed status of a specific integration
     * @param integrationName Name of the integration
     * @return Status string from the integration class
     */
    public static String getIntegrationStatus(String integrationName) {
        // This asks the integration classes directly instead of using the cache, so the text can
        // differ from isIntegrationAvailable() before initializeAll(). A null name throws
        // NullPointerException.
        switch (integrationName.toLowerCase()) {
            case "tacz":
                return TacZIntegration.getStatus();
            case "superb_warfare":
                return SuperbWarfareIntegration.getStatus();
            case "create":
                return CreateMekanismIntegration.getStatus();
            case "mekanism":
                // The Mekanism line is built here because the "create" case uses
                // CreateMekanismIntegration.getStatus() for its own text.
                return "Mekanism: " + (CreateMekanismIntegration.isMekanismAvailable() ? "Enabled" : "Disabled");
            case "timeless_classics":
                return TimelessClassicsIntegration.getStatus();
            default:
                return "Unknown integration: " + integrationName;
        }
    }

    /**
     * Get a summary of all integration statuses
     * @return Multi-line string with all integration statuses
     */
    public static String getAllIntegrationStatus() {
        // Each line pairs a fixed label with the status text, which already carries its own
        // prefix. The TaCZ line, for example, reads "  - TaCZ: " followed by that text.
        StringBuilder report = new StringBuilder();
        report.append("Kingdoms Integration Status:\n");
        report.append("==========================\n");
        report.append("Military Mods:\n");
        report.append("  - TaCZ: ").append(getIntegrationStatus("tacz")).append("\n");
        report.append("  - Superb Warfare: ").append(getIntegrationStatus("superb_warfare")).append("\n");
        report.append("  - Timeless and Classics: Zero: ").append(getIntegrationStatus("timeless_classics")).append("\n");
        report.append("\nCrafting/Power Mods:\n");
        report.append("  - Create: ").append(getIntegrationStatus("create")).append("\n");
        report.append("  - Mekanism: ").append(getIntegrationStatus("mekanism")).append("\n");
        return report.toString();
    }

    /**
     * Check if vehicle production is available (Superb Warfare)
     * @return true if vehicle production can be enabled
     */
    public static boolean isVehicleProductionAvailable() {
        return isIntegrationAvailable("superb_warfare");
    }

    /**
     * Check if weapon production is available (TaCZ)
     * @return true if weapon production can be enabled
     */
    public static boolean isWeaponProductionAvailable() {
        return isIntegrationAvailable("tacz");
    }

    /**
     * Check if advanced crafting is available (Create or Mekanism)
     * @return true if advanced crafting recipes can be enabled
     */
    public static boolean isAdvancedCraftingAvailable() {
        return isIntegrationAvailable("create") || isIntegrationAvailable("mekanism");
    }

    /**
     * Check if energy integration is available (Create or Mekanism)
     * @return true if energy systems can be used
     */
    public static boolean isEnergyIntegrationAvailable() {
        return isIntegrationAvailable("create") || isIntegrationAvailable("mekanism");
    }

    /**
     * Get list of all available integrations
     * @return List of integration names that are loaded
     */
    public static List<String> getAvailableIntegrations() {
        // A new list is returned on each call, always in the same order. It is empty if nothing is
        // loaded or the cache is not filled yet.
        List<String> available = new ArrayList<>();
        if (isIntegrationAvailable("tacz")) available.add("tacz");
        if (isIntegrationAvailable("superb_warfare")) available.add("superb_warfare");
        if (isIntegrationAvailable("create")) available.add("create");
        if (isIntegrationAvailable("mekanism")) available.add("mekanism");
        if (isIntegrationAvailable("timeless_classics")) available.add("timeless_classics");
        return available;
    }

    /**
     * Get count of available integrations
     * @return Number of loaded integration mods
     */
    public static int getAvailableIntegrationCount() {
        // This rebuilds the whole list just to count it, so the result follows the same cache
        // rules.
        return getAvailableIntegrations().size();
    }
}
