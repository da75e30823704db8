/*
 * Holds the fixed lists of products that weapon and vehicle factories can build, choosing between
 * external-mod entries and a single built-in prototype depending on whether the TACZ or Superb
 * Warfare integration is available. Both lookups filter the chosen list by factory tier, so a
 * higher tier unlocks everything a lower tier offers plus its own entries. All entries are created
 * once during class initialization, and their output ids are parsed then.
 */
package org.dorvovan.kingdoms.integration;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.dorvovan.kingdoms.factory.FactoryTier;

public final class ExternalProductionCatalog {
    private ExternalProductionCatalog() {
    }

    /**
     * Guns and ammunition built through TACZ item builders; the ammo entries carry stack counts of
     * 32 or 16, while the guns produce one item each.
     */
    private static final List<ExternalFactoryProduct> TACZ_WEAPONS = List.of(
            product("glock_17", "TACZ Glock 17", FactoryTier.MK1, 18, 3,
                    ExternalFactoryProduct.OutputKind.TACZ_GUN, "tacz:glock_17", 1),
            product("ak47", "TACZ AK-47", FactoryTier.MK1, 28, 5,
                    ExternalFactoryProduct.OutputKind.TACZ_GUN, "tacz:ak47", 1),
            product("m4a1", "TACZ M4A1", FactoryTier.MK2, 36, 7,
                    ExternalFactoryProduct.OutputKind.TACZ_GUN, "tacz:m4a1", 1),
            product("m249", "TACZ M249", FactoryTier.MK2, 52, 10,
                    ExternalFactoryProduct.OutputKind.TACZ_GUN, "tacz:m249", 1),
            product("m107", "TACZ M107", FactoryTier.MK3, 64, 14,
                    ExternalFactoryProduct.OutputKind.TACZ_GUN, "tacz:m107", 1),
            product("ammo_9mm", "TACZ 9mm Ammunition x32", FactoryTier.MK1, 10, 1,
                    ExternalFactoryProduct.OutputKind.TACZ_AMMO, "tacz:9mm", 32),
            product("ammo_556", "TACZ 5.56 Ammunition x32", FactoryTier.MK2, 14, 2,
                    ExternalFactoryProduct.OutputKind.TACZ_AMMO, "tacz:556x45", 32),
            product("ammo_50bmg", "TACZ .50 BMG Ammunition x16", FactoryTier.MK3, 24, 4,
                    ExternalFactoryProduct.OutputKind.TACZ_AMMO, "tacz:50bmg", 16));

    /**
     * Vehicles are delivered as packed vehicle items, while the Superb Warfare ammunition entries
     * use DIRECT_ITEM and are looked up straight from the item registry with the listed counts.
     */
    private static final List<ExternalFactoryProduct> SUPERB_VEHICLES = List.of(
            product("truck", "Superb Warfare Cargo Truck", FactoryTier.MK1, 24, 4,
                    ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE,
                    "superbwarfare:truck", 1),
            product("lav_150", "Superb Warfare LAV-150", FactoryTier.MK1, 38, 7,
                    ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE,
                    "superbwarfare:lav_150", 1),
            product("bmp_2", "Superb Warfare BMP-2", FactoryTier.MK2, 56, 12,
                    ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE,
                    "superbwarfare:bmp_2", 1),
            product("yx_100", "Superb Warfare YX-100", FactoryTier.MK2, 62, 13,
                    ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE,
                    "superbwarfare:yx_100", 1),
            product("plz_05", "Superb Warfare PLZ-05", FactoryTier.MK3, 82, 18,
                    ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE,
                    "superbwarfare:plz_05", 1),
            product("prism_tank", "Superb Warfare Prism Tank", FactoryTier.MK3, 96,
                    24, ExternalFactoryProduct.OutputKind.SUPERB_VEHICLE,
                    "superbwarfare:prism_tank", 1),
            product("sw_rifle_ammo", "Vehicle Rifle Ammunition x16", FactoryTier.MK1, 10, 1,
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    "superbwarfare:rifle_ammo", 16),
            product("sw_small_shell", "Vehicle Small Shell x8", FactoryTier.MK1, 14, 2,
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    "superbwarfare:small_shell", 8),
            product("sw_rocket_he", "Vehicle HE Rocket x4", FactoryTier.MK2, 24, 4,
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    "superbwarfare:medium_rocket_he", 4),
            product("sw_5inch_ap", "Vehicle 5-inch AP Shell x4", FactoryTier.MK2, 28, 5,
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    "superbwarfare:ap_5_inches", 4),
            product("sw_aa_missile", "Vehicle Anti-Air Missile x2", FactoryTier.MK3, 40, 8,
                    ExternalFactoryProduct.OutputKind.DIRECT_ITEM,
                    "superbwarfare:medium_anti_air_missile", 2));

    /**
     * Used only when the TACZ integration is unavailable; its MK1 minimum means every tier sees
     * it.
     */
    private static final ExternalFactoryProduct WEAPON_FALLBACK = product(
            "prototype_weapon", "Kingdoms Weapon Prototype", FactoryTier.MK1, 12, 2,
            ExternalFactoryProduct.OutputKind.DIRECT_ITEM, "kingdoms:prototype_weapon", 1);
    /**
     * Counterpart used for vehicle factories when the Superb Warfare integration is unavailable.
     */
    private static final ExternalFactoryProduct VEHICLE_FALLBACK = product(
            "prototype_vehicle", "Kingdoms Vehicle Prototype", FactoryTier.MK1, 20, 4,
            ExternalFactoryProduct.OutputKind.DIRECT_ITEM, "kingdoms:prototype_vehicle", 1);

    public static List<ExternalFactoryProduct> weapons(FactoryTier tier) {
        List<ExternalFactoryProduct> source = TacZIntegration.isAvailable()
                ? TACZ_WEAPONS : List.of(WEAPON_FALLBACK);
        // A product is kept when the given tier's ordinal is at least its minimum tier's ordinal,
        // so the result follows FactoryTier's declaration order; if MK2 is declared between MK1
        // and MK3, weapons(MK2) with TACZ yields the four MK1 and MK2 guns and the 9mm and 5.56
        // ammo, but not the MK3 entries.
        return source.stream().filter(p -> tier.ordinal() >= p.minimumTier().ordinal()).toList();
    }

    public static List<ExternalFactoryProduct> vehicles(FactoryTier tier) {
        List<ExternalFactoryProduct> source = SuperbWarfareIntegration.isAvailable()
                ? SUPERB_VEHICLES : List.of(VEHICLE_FALLBACK);
        return source.stream().filter(p -> tier.ordinal() >= p.minimumTier().ordinal()).toList();
    }

    /**
     * ResourceLocation.parse throws on a malformed id, and because this runs from static
     * initializers, such an entry would make the whole class fail to initialize.
     */
    private static ExternalFactoryProduct product(String id, String name, FactoryTier tier,
            int scrap, int fragments, ExternalFactoryProduct.OutputKind kind,
            String outputId, int count) {
        return new ExternalFactoryProduct(id, name, tier, scrap, fragments, kind,
                ResourceLocation.parse(outputId), count);
    }
}
