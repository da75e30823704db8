/*
 * Finds the first loaded mod from a list of candidate ids, then scans the item registry for that
 * namespace's items whose path words look like vehicles, and turns each into a factory product.
 * Each product's tier and scrap cost come from keywords in the path. init resets and rebuilds the
 * shared static state: the loaded flag, the active namespace and the product list. The query
 * methods only read that state, so they report nothing until init has run.
 */
package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.dorvovan.kingdoms.factory.FactoryTier;
import org.slf4j.Logger;

public final class TimelessClassicsIntegration {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Checked in this order; the first id that is loaded becomes the namespace searched in the
     * item registry.
     */
    private static final List<String> MOD_IDS = List.of("timelessclassics", "tcz", "timeless_and_classics", "timelessandclassics");
    private static final Set<String> VEHICLE_KEYWORDS = Set.of(
            "tank", "vehicle", "truck", "jeep", "car", "apc", "ifv", "artillery", "cannon", "plane",
            "aircraft", "fighter", "bomber", "helicopter", "heli", "boat", "ship", "destroyer",
            "cruiser", "submarine", "transport"
    );
    /**
     * Checked before VEHICLE_KEYWORDS, so one of these words excludes a path even when it also
     * names a vehicle.
     */
    private static final Set<String> NON_VEHICLE_KEYWORDS = Set.of(
            "ammo", "ammunition", "shell", "bullet", "round", "cartridge", "fuel", "repair"
    );

    private static boolean loaded;
    private static String activeNamespace = "";
    private static List<ExternalFactoryProduct> vehicleProducts = List.of();

    private TimelessClassicsIntegration() {
    }

    public static void init() {
        // State is cleared first so that calling init again never keeps results from an earlier
        // run.
        loaded = false;
        activeNamespace = "";
        vehicleProducts = List.of();

        for (String modId : MOD_IDS) {
            if (ModList.get().isLoaded(modId)) {
                loaded = true;
                activeNamespace = modId;
                break;
            }
        }

        if (!loaded) {
            LOGGER.info("Legacy Timeless and Classics content not detected. Historical vehicle production is disabled.");
            return;
        }

        vehicleProducts = discoverVehicleProducts(activeNamespace);
        if (vehicleProducts.isEmpty()) {
            LOGGER.warn("Timeless and Classics namespace '{}' was detected, but it exposes no registry-backed vehicle items. No products were enabled.", activeNamespace);
        } else {
            LOGGER.info("Timeless and Classics '{}' detected. {} historical vehicle products are available in Vehicle Factories.", activeNamespace, vehicleProducts.size());
        }
    }

    public static boolean isAvailable() {
        return loaded;
    }

    public static boolean isProductionAvailable() {
        return !vehicleProducts.isEmpty();
    }

    /**
     * Keeps products whose minimum tier's ordinal is at or below the given tier's ordinal, so a
     * higher tier also gets every lower-tier product; this depends on FactoryTier's declaration
     * order.
     */
    public static List<ExternalFactoryProduct> vehicleProducts(FactoryTier tier) {
        return vehicleProducts.stream()
                .filter(product -> tier.ordinal() >= product.minimumTier().ordinal())
                .toList();
    }

    public static boolean isVehicleSupported(String vehicleType) {
        if (vehicleType == null || vehicleType.isBlank()) {
            return false;
        }

        // Only the request is lowercased; it can match the full "namespace:path" form, the bare
        // path, or the generated product id.
        String requested = vehicleType.toLowerCase(Locale.ROOT);
        return vehicleProducts.stream().anyMatch(product ->
                requested.equals(product.outputId().toString())
                        || requested.equals(product.outputId().getPath())
                        || requested.equals(product.id()));
    }

    public static String getStatus() {
        if (!loaded) {
            return "Disabled (legacy Timeless and Classics content not installed)";
        }

        if (vehicleProducts.isEmpty()) {
            return "Detected, but no supported vehicle items were found";
        }

        return "Enabled (" + vehicleProducts.size() + " registry-backed vehicle products)";
    }

    private static List<ExternalFactoryProduct> discoverVehicleProducts(String namespace) {
        List<ExternalFactoryProduct> products = new ArrayList<>();

        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!namespace.equals(id.getNamespace()) || !isVehicleItem(id.getPath())) {
                continue;
            }

            FactoryTier tier = tierFor(id.getPath());
            int scrap = scrapCostFor(tier);
            // Example: path "heavy_tank" in namespace "tcz" gives id "timeless_tcz_heavy_tank",
            // name "Timeless Heavy Tank", tier MK3, scrap 90 and a second cost of max(2, 90 / 5) =
            // 18. With the current costs (30, 56, 90) the floor of 2 is never reached.
            products.add(new ExternalFactoryProduct(
                    "timeless_" + id.getNamespace() + "_" + id.getPath(),
                    "Timeless " + displayName(id.getPath()),
                    tier,
                    scrap,
                    Math.max(2, scrap / 5),
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    id,
                    1
            ));
        }

        // Sorting makes the order independent of the registry's key order; copyOf returns a list
        // that cannot be modified.
        products.sort(Comparator.comparing(ExternalFactoryProduct::displayName));
        return List.copyOf(products);
    }

    private static boolean isVehicleItem(String path) {
        // Hyphens become underscores before splitting, and words must match whole, so "tank_shell"
        // is rejected for "shell", while "carbine" does not match "car".
        String[] tokens = path.toLowerCase(Locale.ROOT).replace('-', '_').split("_");
        for (String token : tokens) {
            if (NON_VEHICLE_KEYWORDS.contains(token)) {
                return false;
            }
        }

        for (String token : tokens) {
            if (VEHICLE_KEYWORDS.contains(token)) {
                return true;
            }
        }

        return false;
    }

    private static FactoryTier tierFor(String path) {
        String normalized = path.toLowerCase(Locale.ROOT);
        // Unlike isVehicleItem, this uses substring matching and checks the MK3 terms first. So
        // "fighter_bomber" becomes MK3, and "tankette" also counts as a tank.
        if (containsAny(normalized, "tank", "bomber", "destroyer", "cruiser", "submarine", "artillery")) {
            return FactoryTier.MK3;
        }
        if (containsAny(normalized, "apc", "ifv", "fighter", "helicopter", "plane", "aircraft", "cannon")) {
            return FactoryTier.MK2;
        }
        return FactoryTier.MK1;
    }

    private static int scrapCostFor(FactoryTier tier) {
        // The switch has no default, so it must cover every FactoryTier constant.
        return switch (tier) {
            case MK1 -> 30;
            case MK2 -> 56;
            case MK3 -> 90;
        };
    }

    private static boolean containsAny(String value, String... terms) {
        for (String term : terms) {
            if (value.contains(term)) {
                return true;
            }
        }
        return false;
    }

    private static String displayName(String path) {
        // Words are not lowercased; each non-blank word gets its first letter uppercased, and
        // empty words from doubled separators are skipped, so "light__tank" becomes "Light Tank".
        String[] words = path.replace('-', '_').split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }
}
