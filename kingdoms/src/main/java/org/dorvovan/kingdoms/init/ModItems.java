/*
 * Declares the items of the "kingdoms" namespace through one deferred item register. Plain
 * materials go through registerSimpleItem, and custom items (LoreItem, NationDeployableItem,
 * SchematicItem, RadarGuidedMissileItem, the spawn eggs and others) are built by suppliers. Each
 * public field is a holder that resolves to its item only after the register has been attached to
 * a mod event bus and the item registry event has run; calling get() before that fails. The
 * deployables and spawn eggs read entity types from ModEntities inside a lambda, so building the
 * item does not need those entity holders to be bound yet.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.item.BuildPlannerItem;
import org.dorvovan.kingdoms.item.LoreItem;
import org.dorvovan.kingdoms.item.NationDeployableItem;
import org.dorvovan.kingdoms.item.RadarGuidedMissileItem;
import org.dorvovan.kingdoms.item.RoyalCharterItem;
import org.dorvovan.kingdoms.item.RuinKingSpawnEggItem;
import org.dorvovan.kingdoms.item.SchematicItem;

/**
 * Holds only static registration fields and has no instances or methods. Its field initialisers
 * run when the class first loads, and each one queues its entry on ITEMS.
 */
public class ModItems {

    /**
     * The "kingdoms" string becomes the namespace of every id below, so the name "scrap" ends up
     * as kingdoms:scrap. Any name reused in this namespace and registry would clash.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("kingdoms");

    /**
     * registerSimpleItem builds a plain Item from these properties. stacksTo(99) lets a stack hold
     * 99 instead of the default 64, and the rarity sets the colour of the name.
     */
    public static final DeferredHolder<Item, Item> SCRAP = ITEMS.registerSimpleItem("scrap",
        new Item.Properties().stacksTo(99).rarity(Rarity.COMMON));

    /**
     * Has the same 99 stack limit as scrap but shows uncommon rarity.
     */
    public static final DeferredHolder<Item, Item> TECH_FRAGMENT = ITEMS.registerSimpleItem("tech_fragment",
        new Item.Properties().stacksTo(99).rarity(Rarity.UNCOMMON));

    /**
     * stacksTo(64) equals the default limit, so this call changes nothing compared with leaving it
     * unset.
     */
    public static final DeferredHolder<Item, Item> CRUDE_OIL = ITEMS.registerSimpleItem("crude_oil",
        new Item.Properties().stacksTo(64));

    /**
     * Keeps the 64 stack limit of crude oil and adds uncommon rarity.
     */
    public static final DeferredHolder<Item, Item> REFINED_FUEL = ITEMS.registerSimpleItem("refined_fuel",
        new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON));

    /** Lore item — prototype weapon, shows a tooltip. */
    public static final DeferredHolder<Item, Item> PROTOTYPE_WEAPON = ITEMS.register("prototype_weapon",
        () -> new LoreItem(
            new Item.Properties().rarity(Rarity.RARE).fireResistant(),
            "tooltip.kingdoms.prototype_weapon"
        ));

    /** Lore item — prototype vehicle, shows a tooltip. */
    public static final DeferredHolder<Item, Item> PROTOTYPE_VEHICLE = ITEMS.register("prototype_vehicle",
        () -> new LoreItem(
            new Item.Properties().rarity(Rarity.RARE).fireResistant(),
            "tooltip.kingdoms.prototype_vehicle"
        ));

    /**
     * The holder is typed to RadarGuidedMissileItem, so callers can use that class's own methods
     * without a cast. stacksTo(4) caps a stack at four, and fireResistant keeps the dropped item
     * from burning in fire or lava.
     */
    public static final DeferredHolder<Item, RadarGuidedMissileItem> RADAR_GUIDED_MISSILE = ITEMS.register("radar_guided_missile",
        () -> new RadarGuidedMissileItem(
            new Item.Properties().stacksTo(4).rarity(Rarity.RARE).fireResistant()
        ));

    /** Turret Deployment Kit — deploys a turret. */
    public static final DeferredHolder<Item, NationDeployableItem<TurretEntity>> TURRET_DEPLOYMENT_KIT = ITEMS.register("turret_deployment_kit",
        () -> new NationDeployableItem<>(
            () -> ModEntities.TURRET.get(),
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
        ));

    /** Militia Requisition — deploys a military NPC. */
    public static final DeferredHolder<Item, NationDeployableItem<MilitaryNpcEntity>> MILITIA_REQUISITION = ITEMS.register("militia_requisition",
        () -> new NationDeployableItem<>(
            () -> ModEntities.MILITARY_NPC.get(),
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
        ));

    /**
     * stacksTo(1) makes the charter unstackable, so each one takes its own slot; the holder is
     * typed to RoyalCharterItem.
     */
    public static final DeferredHolder<Item, RoyalCharterItem> ROYAL_CHARTER = ITEMS.register("royal_charter",
        () -> new RoyalCharterItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    // ── Build Planner ─────────────────────────────────────────────────────────

    public static final DeferredHolder<Item, BuildPlannerItem> BUILD_PLANNER = ITEMS.register("build_planner",
        () -> new BuildPlannerItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    // ── Schematic Items (one per blueprint type) ──────────────────────────────

    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_WEAPONS_FACTORY =
        ITEMS.register("schematic_weapons_factory",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "weapons_factory"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * Each schematic passes a ResourceLocation to SchematicItem that is its item name without the
     * "schematic_" prefix. For example, item kingdoms:schematic_shipyard carries
     * kingdoms:shipyard.
     */
    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_VEHICLE_ASSEMBLY =
        ITEMS.register("schematic_vehicle_assembly",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "vehicle_assembly"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_AIRCRAFT_HANGAR =
        ITEMS.register("schematic_aircraft_hangar",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "aircraft_hangar"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * The field is named RESEARCH_LAB, but both the item id and the passed location use
     * research_laboratory, so lookups by id must use the long form.
     */
    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_RESEARCH_LAB =
        ITEMS.register("schematic_research_laboratory",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "research_laboratory"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_OIL_REFINERY =
        ITEMS.register("schematic_oil_refinery",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "oil_refinery"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_RADAR_STATION =
        ITEMS.register("schematic_radar_station",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "radar_station"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_MISSILE_FACTORY =
        ITEMS.register("schematic_missile_factory",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "missile_factory"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_SHIPYARD =
        ITEMS.register("schematic_shipyard",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "shipyard"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * No schematic calls stacksTo, so all of them stack to the default 64 and share uncommon
     * rarity.
     */
    public static final DeferredHolder<Item, SchematicItem> SCHEMATIC_POWER_PLANT =
        ITEMS.register("schematic_power_plant",
            () -> new SchematicItem(ResourceLocation.fromNamespaceAndPath("kingdoms", "power_plant"), new Item.Properties().rarity(Rarity.UNCOMMON)));

    // ── Quartz Materials ──────────────────────────────────────────────────────

    public static final DeferredHolder<Item, Item> CERTUS_QUARTZ_CRYSTAL = ITEMS.registerSimpleItem(
        "certus_quartz_crystal", new Item.Properties());

    /**
     * The quartz and crafted materials below use bare properties or only a rarity, so they stack
     * to 64 and act as plain Items with no behaviour of their own.
     */
    public static final DeferredHolder<Item, Item> CHARGED_CERTUS_QUARTZ = ITEMS.registerSimpleItem(
        "charged_certus_quartz", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredHolder<Item, Item> QUARTZ_GLASS = ITEMS.registerSimpleItem(
        "quartz_glass", new Item.Properties());

    public static final DeferredHolder<Item, Item> CRYSTAL_GROWTH_ACCELERATOR = ITEMS.registerSimpleItem(
        "crystal_growth_accelerator", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ── Crafted Materials ─────────────────────────────────────────────────────

    public static final DeferredHolder<Item, Item> FLUIX_CRYSTAL = ITEMS.registerSimpleItem(
        "fluix_crystal", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Despite its name, fluix_block is registered here only as a plain Item, and no block is tied
     * to it in this register.
     */
    public static final DeferredHolder<Item, Item> FLUIX_BLOCK = ITEMS.registerSimpleItem(
        "fluix_block", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredHolder<Item, Item> CHARGER = ITEMS.registerSimpleItem(
        "charger", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ── Core Blocks ───────────────────────────────────────────────────────────

    public static final DeferredHolder<Item, Item> ME_CONTROLLER = ITEMS.registerSimpleItem(
        "me_controller", new Item.Properties().rarity(Rarity.RARE));

    /**
     * The ME entries from here on are plain items with rare rarity. Using one does nothing beyond
     * default Item behaviour.
     */
    public static final DeferredHolder<Item, Item> ME_DRIVE = ITEMS.registerSimpleItem(
        "me_drive", new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredHolder<Item, Item> ME_TERMINAL = ITEMS.registerSimpleItem(
        "me_terminal", new Item.Properties().rarity(Rarity.RARE));

    /**
     * The cable is the only core entry left at common rarity.
     */
    public static final DeferredHolder<Item, Item> ME_CABLE = ITEMS.registerSimpleItem(
        "me_cable", new Item.Properties());

    public static final DeferredHolder<Item, Item> INSCRIBER = ITEMS.registerSimpleItem(
        "inscriber", new Item.Properties().rarity(Rarity.RARE));

    /**
     * The registry path begins with a digit (1k_storage_cell), which resource ids allow. A Java
     * field name cannot start with a digit, which is why the field is written STORAGE_CELL_1K.
     */
    public static final DeferredHolder<Item, Item> STORAGE_CELL_1K = ITEMS.registerSimpleItem(
        "1k_storage_cell", new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredHolder<Item, Item> STORAGE_CELL_4K = ITEMS.registerSimpleItem(
        "4k_storage_cell", new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredHolder<Item, Item> CRAFTING_CPU = ITEMS.registerSimpleItem(
        "crafting_cpu", new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredHolder<Item, Item> CRAFTING_MONITOR = ITEMS.registerSimpleItem(
        "crafting_monitor", new Item.Properties().rarity(Rarity.RARE));

    // ── Late-Game Objects ─────────────────────────────────────────────────────

    public static final DeferredHolder<Item, Item> QUANTUM_LINK_CHAMBER = ITEMS.registerSimpleItem(
        "quantum_link_chamber", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    /**
     * Every late-game entry combines epic rarity with fireResistant, so the dropped item survives
     * fire and lava.
     */
    public static final DeferredHolder<Item, Item> SPATIAL_IO_PORT = ITEMS.registerSimpleItem(
        "spatial_io_port", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    public static final DeferredHolder<Item, Item> SPATIAL_PYLON = ITEMS.registerSimpleItem(
        "spatial_pylon", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    public static final DeferredHolder<Item, Item> QUANTUM_RING = ITEMS.registerSimpleItem(
        "quantum_ring", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    public static final DeferredHolder<Item, Item> MATTER_CANNON = ITEMS.registerSimpleItem(
        "matter_cannon", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    public static final DeferredHolder<Item, Item> CONDENSER = ITEMS.registerSimpleItem(
        "condenser", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    public static final DeferredHolder<Item, Item> ANNIHILATION_PLANE = ITEMS.registerSimpleItem(
        "annihilation_plane", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    /**
     * This is the last plain entry; the spawn eggs and shattered crown after it use custom
     * classes.
     */
    public static final DeferredHolder<Item, Item> FORMATION_PLANE = ITEMS.registerSimpleItem(
        "formation_plane", new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    /** Turret Spawn Egg — spawns a default TurretEntity. */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> TURRET_SPAWN_EGG = ITEMS.register("turret_spawn_egg",
        () -> new DeferredSpawnEggItem(
            () -> ModEntities.TURRET.get(),
            0x5A5A5A, 0x00AA00,
            new Item.Properties().rarity(Rarity.UNCOMMON)
        ));

    /**
     * Shattered Crown — epic lore item with two tooltip lines.
     */
    public static final DeferredHolder<Item, Item> SHATTERED_CROWN = ITEMS.register("shattered_crown",
        () -> new LoreItem(
            new Item.Properties().rarity(Rarity.EPIC).fireResistant(),
            "tooltip.kingdoms.shattered_crown_1",
            "tooltip.kingdoms.shattered_crown_2"
        ));

    /**
     * Built like the turret egg, with the entity type read lazily from ModEntities.RUIN_KING and
     * two RGB ints as the egg's background and highlight colours. It goes through
     * RuinKingSpawnEggItem, so the holder exposes that subclass type.
     */
    public static final DeferredHolder<Item, RuinKingSpawnEggItem> RUIN_KING_SPAWN_EGG = ITEMS.register("ruin_king_spawn_egg",
        () -> new RuinKingSpawnEggItem(
            () -> ModEntities.RUIN_KING.get(),
            0xE0C15A, 0x2A2A35,
            new Item.Properties().rarity(Rarity.EPIC)
        ));
}
