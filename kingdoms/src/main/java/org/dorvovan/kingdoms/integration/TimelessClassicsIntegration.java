package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Timeless and Classics: Zero (TCZ) integration for Kingdoms military logistics.
 *
 * Detects TCZ under any of its known mod ids and reports whether the
 * integration is enabled.
 */
public class TimelessClassicsIntegration {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Any one of these ids enables the integration.
     */
    private static final String[] TCZ_MOD_IDS = {"timelessclassics", "tcz", "timeless_and_classics", "timelessandclassics"};
    private static boolean isLoaded = false;

    public static void init() {
        for (String modId : TCZ_MOD_IDS) {
            // The break makes the first matching id the only one that logs and runs the
            // registration steps, so they run once.
            if (ModList.get().isLoaded(modId)) {
                isLoaded = true;
                LOGGER.info("Timeless and Classics: Zero detected! Enabling historical vehicle production and advanced military logistics.");
                registerVehicleRecipes();
                registerUnitCompatibility();
                break;
            }
        }

        if (!isLoaded) {
            LOGGER.info("Timeless and Classics: Zero not detected. Historical vehicle integration disabled.");
        }
    }

    public static boolean isAvailable() {
        return isLoaded;
    }

    /**
     * Logs the TCZ vehicle recipe registration step.
     */
    private static void registerVehicleRecipes() {
        // This step only writes a log line; nothing is registered here.
        LOGGER.info("Registering Timeless and Classics: Zero vehicle recipes for Kingdoms factories...");
    }

    /**
     * Logs the TCZ military unit compatibility registration step.
     */
    private static void registerUnitCompatibility() {
        // This step only writes a log line; nothing is registered here.
        LOGGER.info("Registering Timeless and Classics: Zero military unit compatibility...");
    }

    /**
     * Check if a TCZ vehicle is supported for production
     */
    public static boolean isVehicleSupported(String vehicleType) {
        // vehicleType is never inspected, so null and unknown names are accepted while TCZ is
        // loaded.
        if (!isLoaded) return false;
        // Any vehicle type is accepted while TCZ is loaded.
        return true;
    }

    /**
     * Check if a TCZ unit is supported for military operations
     */
    public static boolean isUnitSupported(String unitType) {
        // unitType is never inspected, so null and unknown names are accepted while TCZ is loaded.
        if (!isLoaded) return false;
        // Any unit type is accepted while TCZ is loaded.
        return true;
    }

    public static String getStatus() {
        return isLoaded ? "Enabled" : "Disabled (TCZ not installed)";
    }
}
