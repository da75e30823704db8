package org.dorvovan.kingdoms.integration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central manager for all Kingdoms integrations
 */
public class IntegrationManager {

    private static final Map<String, Boolean> integrationStatus = new HashMap<>();

    /**
     * Initialize all available integrations
     */
    public static void initializeAll() {
        // TaCZ Integration
        TacZIntegration.init();

        // Superb Warfare Integration
        SuperbWarfareIntegration.init();

        // Create + Mekanism Integration
        CreateMekanismIntegration.init();

        // Timeless and Classics Integration
        TimelessClassicsIntegration.init();

        // Cache integration status
        updateStatusCache();
    }

    private static void updateStatusCache() {
        integrationStatus.put("tacz", TacZIntegration.isAvailable());
        integrationStatus.put("superb_warfare", SuperbWarfareIntegration.isAvailable());
        integrationStatus.put("create", CreateMekanismIntegration.isCreateAvailable());
        integrationStatus.put("mekanism", CreateMekanismIntegration.isMekanismAvailable());
        integrationStatus.put("timeless_classics", TimelessClassicsIntegration.isProductionAvailable());
    }

    /**
     * Check if a specific integration is available
     */
    public static boolean isIntegrationAvailable(String integrationName) {
        return integrationStatus.getOrDefault(integrationName.toLowerCase(), false);
    }

    /**
     * Check if any military integration is available
     */
    public static boolean isAnyMilitaryIntegrationAvailable() {
        return isIntegrationAvailable("tacz") ||
                isIntegrationAvailable("superb_warfare") ||
                isIntegrationAvailable("timeless_classics");
    }

    /**
     * Check if any crafting integration is available
     */
    public static boolean isAnyCraftingIntegrationAvailable() {
        return isIntegrationAvailable("create") ||
                isIntegrationAvailable("mekanism");
    }

    /**
     * Check if all required integrations are available
     */
    public static boolean areAllAvailable(String... integrationNames) {
        for (String name : integrationNames) {
            if (!isIntegrationAvailable(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if any of the specified integrations are available
     */
    public static boolean isAnyAvailable(String... integrationNames) {
        for (String name : integrationNames) {
            if (isIntegrationAvailable(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get integration status for logging/debugging
     */
    public static String getIntegrationStatus(String integrationName) {
        return switch (integrationName.toLowerCase()) {
            case "tacz" -> TacZIntegration.getStatus();
            case "superb_warfare" -> SuperbWarfareIntegration.getStatus();
            case "create" -> CreateMekanismIntegration.getCreateStatus();
            case "mekanism" -> CreateMekanismIntegration.getMekanismStatus();
            case "timeless_classics" -> TimelessClassicsIntegration.getStatus();
            default -> "Unknown integration: " + integrationName;
        };
    }

    /**
     * Get status report for all integrations
     */
    public static String getAllIntegrationStatus() {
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
     * Check if vehicle production is available (Superb Warfare or Timeless and Classics)
     */
    public static boolean isVehicleProductionAvailable() {
        return isIntegrationAvailable("superb_warfare") || TimelessClassicsIntegration.isProductionAvailable();
    }

    /**
     * Check if weapon production is available (TaCZ)
     */
    public static boolean isWeaponProductionAvailable() {
        return isIntegrationAvailable("tacz");
    }

    /**
     * Check if advanced crafting is available (factory materials present)
     */
    public static boolean isAdvancedCraftingAvailable() {
        return CreateMekanismIntegration.hasFactoryMaterials();
    }

    /**
     * Check if energy system integration is available
     */
    public static boolean isEnergyIntegrationAvailable() {
        return CreateMekanismIntegration.isMekanismFeatureSupported("energy");
    }

    /**
     * Get list of available integrations
     */
    public static List<String> getAvailableIntegrations() {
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
     */
    public static int getAvailableIntegrationCount() {
        return getAvailableIntegrations().size();
    }
}
