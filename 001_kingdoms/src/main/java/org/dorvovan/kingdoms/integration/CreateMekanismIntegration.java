/*
 * Detects whether the Create and Mekanism mods are present. For each one found, it turns a fixed
 * table of that mod's item paths and costs into factory products, keeping only items that exist in
 * the item registry. init fills the static flags and product lists that every other method reads,
 * so it must run after item registration has finished. Before init runs, both flags are false and
 * both lists empty, so every query reports the integrations as disabled. The feature checks and
 * status strings are all derived from those four fields.
 */
package org.dorvovan.kingdoms.integration;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.dorvovan.kingdoms.factory.FactoryTier;
import org.slf4j.Logger;

public final class CreateMekanismIntegration {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each row gives an item path under the create namespace, its display label, the lowest
     * factory tier that can make it, and its scrap and tech-fragment cost. Rows are only
     * candidates until resolveProducts finds the item registered.
     */
    private static final List<ProductDefinition> CREATE_MATERIALS = List.of(
            product("andesite_alloy", "Create Andesite Alloy", FactoryTier.MK1, 10, 1),
            product("brass_ingot", "Create Brass Ingot", FactoryTier.MK1, 14, 2),
            product("electron_tube", "Create Electron Tube", FactoryTier.MK1, 16, 3),
            product("precision_mechanism", "Create Precision Mechanism", FactoryTier.MK2, 28, 6),
            product("sturdy_sheet", "Create Sturdy Sheet", FactoryTier.MK3, 46, 10));

    private static final List<ProductDefinition> MEKANISM_MATERIALS = List.of(
            product("ingot_steel", "Mekanism Steel Ingot", FactoryTier.MK1, 14, 2),
            product("alloy_infused", "Mekanism Infused Alloy", FactoryTier.MK1, 20, 4),
            product("basic_control_circuit", "Mekanism Basic Control Circuit", FactoryTier.MK1, 22, 5),
            product("alloy_reinforced", "Mekanism Reinforced Alloy", FactoryTier.MK2, 36, 8),
            product("advanced_control_circuit", "Mekanism Advanced Control Circuit", FactoryTier.MK2, 38, 9),
            product("alloy_atomic", "Mekanism Atomic Alloy", FactoryTier.MK3, 56, 14),
            product("elite_control_circuit", "Mekanism Elite Control Circuit", FactoryTier.MK3, 58, 15));

    /**
     * These are written only by init; until then the flags stay false and the product lists stay
     * empty, which reads as both mods being absent.
     */
    private static boolean createLoaded;
    private static boolean mekanismLoaded;
    private static List<ExternalFactoryProduct> createProducts = List.of();
    private static List<ExternalFactoryProduct> mekanismProducts = List.of();

    private CreateMekanismIntegration() {
    }

    public static void init() {
        createLoaded = ModList.get().isLoaded("create");
        mekanismLoaded = ModList.get().isLoaded("mekanism");
        // A mod can be loaded yet lack some listed items, so the resolved list may be shorter than
        // its table. The log lines below report the resolved count, not the table size.
        createProducts = createLoaded ? resolveProducts("create", CREATE_MATERIALS) : List.of();
        mekanismProducts = mekanismLoaded ? resolveProducts("mekanism", MEKANISM_MATERIALS) : List.of();

        if (createLoaded) {
            LOGGER.info("Create detected. Kingdoms item handlers support Create logistics; {} registered Create components are available in factories.", createProducts.size());
        } else {
            LOGGER.info("Create not detected. Create logistics and component production are disabled.");
        }
        if (mekanismLoaded) {
            LOGGER.info("Mekanism detected. Kingdoms FE storage accepts Mekanism power; {} registered Mekanism components are available in factories.", mekanismProducts.size());
        } else {
            LOGGER.info("Mekanism not detected. Mekanism power and component production are disabled.");
        }
    }

    public static boolean isCreateAvailable() {
        return createLoaded;
    }

    public static boolean isMekanismAvailable() {
        return mekanismLoaded;
    }

    public static boolean isCombinedAvailable() {
        return createLoaded && mekanismLoaded;
    }

    /**
     * Create products come first, then Mekanism, each in table order. The filter keeps products
     * whose minimum tier is not above the requested one, relying on FactoryTier constants being
     * declared from lowest to highest. With both mods fully present, MK1 yields 3 Create and 3
     * Mekanism items, and MK3 yields all 12.
     */
    public static List<ExternalFactoryProduct> factoryMaterials(FactoryTier tier) {
        List<ExternalFactoryProduct> products = new ArrayList<>(createProducts.size() + mekanismProducts.size());
        products.addAll(createProducts);
        products.addAll(mekanismProducts);
        return products.stream()
                .filter(product -> tier.ordinal() >= product.minimumTier().ordinal())
                .toList();
    }

    public static boolean hasFactoryMaterials() {
        return !createProducts.isEmpty() || !mekanismProducts.isEmpty();
    }

    /**
     * Matching ignores case via Locale.ROOT, so "Belts" and "BELTS" both match. A null or unknown
     * name returns false, as does any name when Create is absent. Logistics keys need only the mod
     * to be loaded, while the component keys also need at least one resolved item.
     */
    public static boolean isCreateFeatureSupported(String feature) {
        if (!createLoaded || feature == null) {
            return false;
        }
        return switch (feature.toLowerCase(Locale.ROOT)) {
            case "item_logistics", "logistics", "belts", "funnels" -> true;
            case "factory_materials", "material_production", "components" -> !createProducts.isEmpty();
            default -> false;
        };
    }

    public static boolean isMekanismFeatureSupported(String feature) {
        if (!mekanismLoaded || feature == null) {
            return false;
        }
        // Follows the same pattern as the Create check: the energy keys need only the mod, while
        // the component keys, including alloys, need at least one resolved Mekanism item.
        return switch (feature.toLowerCase(Locale.ROOT)) {
            case "energy", "fe", "power", "energy_storage" -> true;
            case "factory_materials", "material_production", "components", "alloys" -> !mekanismProducts.isEmpty();
            default -> false;
        };
    }

    public static String getCreateStatus() {
        if (!createLoaded) {
            return "Disabled (Create not installed)";
        }
        return "Enabled (item logistics; " + createProducts.size() + " factory components)";
    }

    public static String getMekanismStatus() {
        if (!mekanismLoaded) {
            return "Disabled (Mekanism not installed)";
        }
        return "Enabled (FE power; " + mekanismProducts.size() + " factory components)";
    }

    /**
     * Combines both halves. For example, it gives "Create: Enabled (item logistics; 5 factory
     * components); Mekanism: Disabled (Mekanism not installed)" when Create and all five of its
     * items are present and Mekanism is not.
     */
    public static String getStatus() {
        return "Create: " + getCreateStatus() + "; Mekanism: " + getMekanismStatus();
    }

    private static List<ExternalFactoryProduct> resolveProducts(String namespace, List<ProductDefinition> definitions) {
        List<ExternalFactoryProduct> products = new ArrayList<>();
        for (ProductDefinition definition : definitions) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, definition.path());
            // An item missing from the registry is skipped without logging, so the product list
            // shrinks rather than failing when the mod does not register that path.
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                continue;
            }
            // The product id joins namespace and path, e.g. create_brass_ingot, which keeps ids
            // from the two mods apart. The output is marked DIRECT_ITEM and points at the resolved
            // registry id.
            products.add(new ExternalFactoryProduct(
                    namespace + "_" + definition.path(),
                    definition.displayName(),
                    definition.minimumTier(),
                    definition.scrapCost(),
                    definition.fragmentCost(),
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    id,
                    1));
        }
        // copyOf makes the stored list immutable, like the List.of defaults the fields start with.
        return List.copyOf(products);
    }

    private static ProductDefinition product(String path, String displayName, FactoryTier tier, int scrap, int fragments) {
        return new ProductDefinition(path, displayName, tier, scrap, fragments);
    }

    /**
     * Describes one candidate product in the static tables. It is private, so only resolved
     * ExternalFactoryProduct values leave this class.
     */
    private record ProductDefinition(String path, String displayName, FactoryTier minimumTier, int scrapCost, int fragmentCost) {
    }
}
