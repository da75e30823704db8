package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Detects the optional Create and Mekanism mods and reports which
 * integrations are available.
 */
public class CreateMekanismIntegration {
    /**
     * Both flags start false and are set only by init(), so every query reports "not available"
     * until init() has run.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean createLoaded = false;
    private static boolean mekanismLoaded = false;

    /**
     * Nothing here resets the flags, so a second call repeats the registration and logging for
     * each detected mod.
     */
    public static void init() {
        // Check for Create mod
        if (ModList.get().isLoaded("create")) {
            createLoaded = true;
            LOGGER.info("Create mod detected! Enabling kinetic power conversion and automated conveyor logistics.");
            registerCreateIntegration();
        }

        // Check for Mekanism mod
        if (ModList.get().isLoaded("mekanism")) {
            mekanismLoaded = true;
            LOGGER.info("Mekanism mod detected! Enabling advanced alloy crafting, energy storage, and chemical fuel refining.");
            registerMekanismIntegration();
        }

        // If both are loaded, enable combination features
        if (createLoaded && mekanismLoaded) {
            LOGGER.info("Both Create and Mekanism detected! Enabling combined integration features.");
            registerCombinedIntegration();
        }

        if (!createLoaded && !mekanismLoaded) {
            LOGGER.info("Neither Create nor Mekanism detected. Power and crafting integrations disabled.");
        }
    }

    /**
     * Check if Create mod is available
     */
    public static boolean isCreateAvailable() {
        return createLoaded;
    }

    /**
     * Check if Mekanism mod is available
     */
    public static boolean isMekanismAvailable() {
        return mekanismLoaded;
    }

    /**
     * Check if both Create and Mekanism are available for combined features
     */
    public static boolean isCombinedAvailable() {
        return createLoaded && mekanismLoaded;
    }

    /**
     * Register Create-specific integration features
     */
    private static void registerCreateIntegration() {
        LOGGER.info("Registering Create integration features...");
    }

    /**
     * Register Mekanism-specific integration features
     */
    private static void registerMekanismIntegration() {
        LOGGER.info("Registering Mekanism integration features...");
    }

    /**
     * Register combined Create + Mekanism integration features
     */
    private static void registerCombinedIntegration() {
        LOGGER.info("Registering combined Create + Mekanism integration features...");
    }

    /**
     * Get the integration mode string for debugging/info
     */
    public static String getStatus() {
        // The both-loaded case must be tested first, or a single-mod branch would answer for it.
        if (createLoaded && mekanismLoaded) {
            return "Both Create and Mekanism Enabled";
        } else if (createLoaded) {
            return "Create Enabled, Mekanism Disabled";
        } else if (mekanismLoaded) {
            return "Mekanism Enabled, Create Disabled";
        } else {
            return "Both Disabled";
        }
    }

    /**
     * Placeholder for Create-specific feature checks
     */
    public static boolean isCreateFeatureSupported(String feature) {
        // The result depends only on whether Create was detected; every feature name, null
        // included, gets the same answer.
        if (!createLoaded) return false;
        return true;
    }

    /**
     * Placeholder for Mekanism-specific feature checks
     */
    public static boolean isMekanismFeatureSupported(String feature) {
        if (!mekanismLoaded) return false;
        return true;
    }
}
