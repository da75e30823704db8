/*
 * Detects TaCZ once at startup and answers whether a given weapon or ammunition id is supported.
 * init sets the shared loaded flag, and isWeaponSupported requires both that flag and an exact
 * match in the product list. Every id is therefore rejected until init has run and found the mod.
 */
package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import java.util.Set;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Runtime-optional compatibility boundary for TaCZ (Timeless and Classics Zero).
 *
 * The module remains optional when TaCZ is absent.
 */
public class TacZIntegration {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String[] TACZ_MOD_IDS = {"tacz"};
    private static boolean isLoaded = false;

    /** Weapon and ammunition ids accepted by isWeaponSupported. */
    private static final Set<String> SUPPORTED_PRODUCTS = Set.of(
            "glock_17", "ak47", "m4a1", "m249",
            "m107", "9mm", "556x45", "50bmg"
    );

    public static void init() {
        for (String modId : TACZ_MOD_IDS) {
            if (ModList.get().isLoaded(modId)) {
                isLoaded = true;
                LOGGER.info("TaCZ detected. Kingdoms Weapons Factories will use the official TACZ item builders.");
                break;
            }
        }

        if (!isLoaded) {
            LOGGER.info("TaCZ not detected. Weapon blueprint integration disabled.");
        }
    }

    public static boolean isAvailable() {
        return isLoaded;
    }

    public static boolean isWeaponSupported(String weaponType) {
        return isLoaded && weaponType != null && SUPPORTED_PRODUCTS.contains(weaponType);
    }

    public static String getStatus() {
        return isLoaded ? "Enabled" : "Disabled (TaCZ not installed)";
    }
}
