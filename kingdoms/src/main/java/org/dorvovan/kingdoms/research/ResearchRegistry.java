/*
 * Keeps every research node in one static, id-keyed map shared by the whole process, and answers
 * lookups, category filters and unlock-eligibility queries over it. registerDefaults feeds a fixed
 * tree through per-branch helper methods into the two registerNode overloads, which turn plain
 * strings into ResourceLocation ids and hand finished ResearchNode records to register. The tree
 * starts at basic_ballistics and branches through industry, vehicles, aviation, naval and energy.
 * The AE2 chain hangs off power_distribution, and four add-on branches sit below
 * ae2_matter_fabrication, one of them reached through expanded_ae_components. Queries see only
 * what has been registered so far, so registration has to run before players query the tree.
 */
package org.dorvovan.kingdoms.research;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

/**
 * Server-side registry for all research nodes.
 */
public class ResearchRegistry {
    
    /**
     * Backing store for every query below. ConcurrentHashMap lets registration and lookups run on
     * different threads without external locking. It rejects null keys and values, so a node with
     * a null id throws NullPointerException on insert. The iteration order of its values is
     * unspecified, and that order carries into every list returned below.
     */
    private static final Map<ResourceLocation, ResearchNode> RESEARCH_NODES = new ConcurrentHashMap<>();
    
    /**
     * Register a research node.
     */
    public static void register(ResearchNode node) {
        // put replaces any node already stored under the same id, so re-registering overwrites
        // rather than duplicates. For example, calling registerDefaults twice still leaves 26
        // nodes, not 52. A null node fails at node.id() before the map is touched.
        RESEARCH_NODES.put(node.id(), node);
    }
    
    /**
     * Get a research node by ID.
     */
    public static Optional<ResearchNode> get(ResourceLocation id) {
        // A missing id yields Optional.empty() rather than null. A null id is not allowed, because
        // ConcurrentHashMap.get throws NullPointerException for a null key.
        return Optional.ofNullable(RESEARCH_NODES.get(id));
    }
    
    /**
     * Get all registered research nodes.
     */
    public static Collection<ResearchNode> getAll() {
        // The wrapper is a read-only view, not a copy. Callers cannot add or remove through it,
        // but nodes registered later still show up when it is iterated.
        return Collections.unmodifiableCollection(RESEARCH_NODES.values());
    }
    
    /**
     * Get all research nodes available given the player's completed nodes.
     * A node is available if it is not completed and all its parent nodes have been completed.
     */
    public static List<ResearchNode> getAvailable(Set<ResourceLocation> completedIds) {
        // A node qualifies when its own id is absent from completedIds and every one of its parent
        // ids is present. Root nodes with an empty parent set pass the second filter for free.
        // Example: with completedIds = {kingdoms:basic_ballistics}, basic_ballistics drops out as
        // completed, advanced_metallurgy qualifies, and combat_vehicles still waits on
        // advanced_metallurgy. Ids in completedIds that match no registered node are simply
        // ignored, and a null set throws. Costs and research time play no part in this check. The
        // returned list is unmodifiable.
        return RESEARCH_NODES.values().stream()
                .filter(node -> !completedIds.contains(node.id()))
                .filter(node -> completedIds.containsAll(node.parentNodeIds()))
                .toList();
    }
    
    /**
     * Get all research nodes in a specific branch/category.
     */
    public static List<ResearchNode> getByCategory(String category) {
        // Matching ignores case, so "energy" returns both petrochemistry and power_distribution
        // from the defaults. A null argument matches nothing and gives an empty list, because
        // equalsIgnoreCase(null) is false.
        return RESEARCH_NODES.values().stream()
                .filter(node -> node.category().equalsIgnoreCase(category))
                .toList();
    }
    
    /**
     * Register default research nodes programmatically.
     */
    public static void registerDefaults() {
        // Basic Ballistics - Root node
        registerNode("basic_ballistics", "Basic Ballistics", "Weapons",
            50, 2, List.of("kingdoms:weapons_factory", "kingdoms:turret_deployment_kit"),
            Set.of(), 60, 0.1f);
        
        // Advanced Metallurgy - Requires Basic Ballistics
        registerNode("advanced_metallurgy", "Advanced Metallurgy", "Industry",
            75, 3, List.of("kingdoms:reinforced_concrete", "kingdoms:structural_steel"),
            Set.of("kingdoms:basic_ballistics"), 90, 0.2f);
        
        // Combat Vehicles - Requires Advanced Metallurgy
        registerNode("combat_vehicles", "Combat Vehicles", "Vehicles",
            150, 10, List.of("kingdoms:vehicle_factory", "kingdoms:militia_requisition"),
            Set.of("kingdoms:advanced_metallurgy"), 180, 0.35f);
        
        // Aerodynamics - Requires Combat Vehicles
        registerNode("aerodynamics", "Aerodynamics & Aviation", "Aviation",
            200, 15, List.of("kingdoms:aircraft_hangar", "kingdoms:fighter_plane"),
            Set.of("kingdoms:combat_vehicles"), 240, 0.45f);
        
        // Rocketry - Requires Aerodynamics
        registerNode("rocketry", "Guided Rocketry", "Military",
            300, 25, List.of("kingdoms:missile_factory", "kingdoms:radar_guided_missile"),
            Set.of("kingdoms:aerodynamics"), 360, 0.6f);
        
        // Petrochemistry - Requires Advanced Metallurgy
        registerNode("petrochemistry", "Petrochemistry & Fueling", "Energy",
            100, 5, List.of("kingdoms:oil_refinery", "kingdoms:diesel_fuel"),
            Set.of("kingdoms:advanced_metallurgy"), 120, 0.3f);
        
        // Power Distribution - Requires Petrochemistry
        registerNode("power_distribution", "Power Distribution", "Energy",
            180, 12, List.of("kingdoms:power_plant", "kingdoms:high_voltage_cable"),
            Set.of("kingdoms:petrochemistry"), 200, 0.4f);
        
        // Naval Engineering - Requires Combat Vehicles
        registerNode("naval_engineering", "Naval Engineering", "Naval",
            220, 18, List.of("kingdoms:shipyard", "kingdoms:destroyer_hull"),
            Set.of("kingdoms:combat_vehicles"), 300, 0.5f);
        
        // Register AE2 research branches
        registerAE2Nodes();
    }
    
    /**
     * Register Applied Energistics 2 research nodes.
     * Spans from basic crystal synthesis through matter fabrication endgame.
     */
    private static void registerAE2Nodes() {
        // ========== AE2 Branch ==========
        
        // AE2 Crystal Synthesis - Root AE2 node, requires power distribution
        registerNode("ae2_crystal_synthesis", "Crystal Synthesis",
            "Master the synthesis and charging of Certus Quartz crystals. " +
            "Unlocks crystal growth accelerators and quartz glass.",
            "AE2", 500, 30,
            List.of(
                "kingdoms:certus_quartz_crystal",
                "kingdoms:charged_certus_quartz",
                "kingdoms:quartz_glass",
                "kingdoms:crystal_growth_accelerator"
            ),
            Set.of("kingdoms:power_distribution"), 600, 0.55f);
        
        // AE2 Fluix Crystallization - Requires Crystal Synthesis
        registerNode("ae2_fluix_crystallization", "Fluix Crystallization",
            "Discover the Fluix crystallization process, combining charged Certus Quartz " +
            "with redstone and water. Unlocks the charger.",
            "AE2", 750, 50,
            List.of(
                "kingdoms:fluix_crystal",
                "kingdoms:fluix_block",
                "kingdoms:charger"
            ),
            Set.of("kingdoms:ae2_crystal_synthesis"), 900, 0.65f);
        
        // AE2 ME Networking - Requires Fluix Crystallization
        registerNode("ae2_me_networking", "ME Networking",
            "Construct the Molecular Emission network. Unlocks ME Controller, ME Drive, " +
            "ME Terminal, ME Cable, and the Inscriber.",
            "AE2", 1200, 80,
            List.of(
                "kingdoms:me_controller",
                "kingdoms:me_drive",
                "kingdoms:me_terminal",
                "kingdoms:me_cable",
                "kingdoms:inscriber"
            ),
            Set.of("kingdoms:ae2_fluix_crystallization"), 1200, 0.75f);
        
        // AE2 Digital Storage - Requires ME Networking
        registerNode("ae2_digital_storage", "Digital Storage",
            "Develop digital storage matrices and automated crafting CPUs. " +
            "Unlocks 1k/4k storage cells and crafting monitors.",
            "AE2", 1800, 120,
            List.of(
                "kingdoms:1k_storage_cell",
                "kingdoms:4k_storage_cell",
                "kingdoms:crafting_cpu",
                "kingdoms:crafting_monitor"
            ),
            Set.of("kingdoms:ae2_me_networking"), 1800, 0.8f);
        
        // AE2 Quantum Entanglement - High tier, requires Digital Storage
        registerNode("ae2_quantum_entanglement", "Quantum Entanglement",
            "Harness quantum entanglement for spatial IO and cross-dimensional storage. " +
            "Unlocks quantum link chambers and spatial pylons.",
            "AE2", 3000, 200,
            List.of(
                "kingdoms:quantum_link_chamber",
                "kingdoms:spatial_io_port",
                "kingdoms:spatial_pylon",
                "kingdoms:quantum_ring"
            ),
            Set.of("kingdoms:ae2_digital_storage"), 2400, 0.9f);
        
        // AE2 Matter Fabrication - Endgame, requires Quantum Entanglement
        registerNode("ae2_matter_fabrication", "Matter Fabrication",
            "The pinnacle of AE2 technology. Fabricate matter from energy and " +
            "annihilate matter into raw materials. Unlocks matter cannons and condensers.",
            "AE2", 5000, 350,
            List.of(
                "kingdoms:matter_cannon",
                "kingdoms:condenser",
                "kingdoms:annihilation_plane",
                "kingdoms:formation_plane"
            ),
            Set.of("kingdoms:ae2_quantum_entanglement"), 3600, 0.95f);
        
        // Register advanced AE add-ons
        registerAdvancedAENodes();
        // Each add-on helper runs after the AE2 nodes above, but register checks no parent links.
        // Parents are tied to children only by id string, so a child would still resolve against a
        // parent registered after it.
        registerExpandedAENodes();
        // The wireless branch root names kingdoms:expanded_ae_components as its parent, so
        // getAvailable offers it only once that ExpandedAE node is completed.
        registerAE2WirelessTerminalsNodes();
        // Like the advanced and expanded branches, the infinity branch roots at
        // kingdoms:ae2_matter_fabrication, so three add-on roots become available together once
        // that single node is completed.
        registerAEInfinityBoosterNodes();
    }
    
    /**
     * Register Advanced Applied Energistics add-on research nodes.
     * High-tier storage and crafting technologies.
     */
    private static void registerAdvancedAENodes() {
        // Advanced AE - Storage Cells (16k-256k)
        registerNode("advanced_ae_storage", "Advanced Storage Cells",
            "Massive digital storage solutions for large-scale resource management. " +
            "Unlocks high-capacity storage cells and advanced storage housing.",
            "AdvancedAE", 6000, 400,
            List.of(
                "kingdoms:16k_storage_cell",
                "kingdoms:64k_storage_cell",
                "kingdoms:256k_storage_cell",
                "kingdoms:advanced_storage_housing"
            ),
            Set.of("kingdoms:ae2_matter_fabrication"), 4800, 0.85f);
        
        // Advanced AE - Crafting Units (64k-256k)
        registerNode("advanced_ae_crafting", "Advanced Crafting Units",
            "Enhanced crafting capabilities with storage integration and advanced monitoring. " +
            "Unlocks 64k and 256k crafting storage.",
            "AdvancedAE", 8000, 500,
            List.of(
                "kingdoms:64k_crafting_storage",
                "kingdoms:256k_crafting_storage",
                "kingdoms:advanced_crafting_monitor",
                "kingdoms:crafting_unit_256k"
            ),
            Set.of("kingdoms:advanced_ae_storage"), 5400, 0.9f);
        
        // Advanced AE - Pattern Providers & Advanced Tools
        registerNode("advanced_ae_patterns", "Advanced Pattern Providers",
            "Sophisticated pattern management for automated crafting systems. " +
            "Unlocks advanced pattern providers and blank pattern storage.",
            "AdvancedAE", 12000, 750,
            List.of(
                "kingdoms:advanced_pattern_provider",
                "kingdoms:blank_pattern_storage",
                "kingdoms:pattern_multitool",
                "kingdoms:pattern_expansion_card"
            ),
            Set.of("kingdoms:advanced_ae_crafting"), 6000, 0.95f);
    }
    
    /**
     * Register ExpandedAE add-on research nodes.
     * Additional AE2 components and utilities.
     */
    private static void registerExpandedAENodes() {
        // ExpandedAE - Additional Storage Components
        registerNode("expanded_ae_components", "Expanded AE Components",
            "Additional components that extend AE2 functionality. " +
            "Unlocks extreme storage cells, creative storage cells, and portable cells.",
            "ExpandedAE", 7000, 450,
            List.of(
                "kingdoms:extreme_storage_cell",
                "kingdoms:creative_storage_cell",
                "kingdoms:portable_cell_1k",
                "kingdoms:portable_cell_4k",
                "kingdoms:portable_cell_16k",
                "kingdoms:portable_cell_64k"
            ),
            Set.of("kingdoms:ae2_matter_fabrication"), 5000, 0.88f);
        
        // ExpandedAE - Advanced Tools & Terminals
        registerNode("expanded_ae_tools", "Expanded AE Tools",
            "Specialized tools for enhanced AE2 functionality. " +
            "Unlocks network tools, item terminals, and fluid terminals.",
            "ExpandedAE", 9000, 600,
            List.of(
                "kingdoms:network_tool",
                "kingdoms:item_terminal",
                "kingdoms:fluid_terminal",
                "kingdoms:certus_quartz_axe",
                "kingdoms:certus_quartz_hoe",
                "kingdoms:certus_quartz_pickaxe",
                "kingdoms:certus_quartz_shovel",
                "kingdoms:certus_quartz_sword"
            ),
            Set.of("kingdoms:expanded_ae_components"), 5500, 0.92f);
        
        // ExpandedAE - Blocks & Drives
        registerNode("expanded_ae_blocks", "Expanded AE Blocks",
            "Additional blocks for advanced AE2 networks. " +
            "Unlocks secure drives, creative drives, and signal strength boosters.",
            "ExpandedAE", 14000, 850,
            List.of(
                "kingdoms:secure_me_drive",
                "kingdoms:creative_me_drive",
                "kingdoms:signal_strength_booster",
                "kingdoms:creative_energy_cell",
                "kingdoms:extreme_energy_cell",
                "kingdoms:fluix_covered_cable"
            ),
            Set.of("kingdoms:expanded_ae_tools"), 6500, 0.96f);
    }
    
    /**
     * Register AE2 Wireless Terminals add-on research nodes.
     * Wireless access to AE2 networks.
     */
    private static void registerAE2WirelessTerminalsNodes() {
        // AE2 Wireless - Basic Terminals
        registerNode("ae2_wireless_basic", "Wireless Terminals",
            "Wireless access to your AE2 network. " +
            "Unlocks wireless terminals and wireless crafting terminals.",
            "AE2Wireless", 6500, 420,
            List.of(
                "kingdoms:wireless_terminal",
                "kingdoms:wireless_crafting_terminal",
                "kingdoms:booster_card",
                "kingdoms:wireless_receiver"
            ),
            Set.of("kingdoms:expanded_ae_components"), 4500, 0.87f);
        
        // AE2 Wireless - Advanced Features
        registerNode("ae2_wireless_advanced", "Advanced Wireless Systems",
            "Extended range wireless systems with portable terminals. " +
            "Unlocks portable wireless terminals and range boosters.",
            "AE2Wireless", 10000, 650,
            List.of(
                "kingdoms:portable_wireless_terminal",
                "kingdoms:wireless_range_booster",
                "kingdoms:wireless_crafting_monitor",
                "kingdoms:signal_strength_card"
            ),
            Set.of("kingdoms:ae2_wireless_basic"), 5000, 0.91f);
        
        // AE2 Wireless - Ultimate
        registerNode("ae2_wireless_complete", "Complete Wireless Network",
            "Full wireless integration with all AE2 components. " +
            "Unlocks wireless pattern terminals and advanced wireless cards.",
            "AE2Wireless", 15000, 900,
            List.of(
                "kingdoms:wireless_pattern_terminal",
                "kingdoms:advanced_booster_card",
                "kingdoms:wireless_energy_card",
                "kingdoms:wireless_fluid_card"
            ),
            Set.of("kingdoms:ae2_wireless_advanced"), 6000, 0.94f);
    }
    
    /**
     * Register AE Infinity Booster add-on research nodes.
     * Boosters and infinity components for AE2.
     */
    private static void registerAEInfinityBoosterNodes() {
        // AE Infinity Booster - Components
        registerNode("aeinfinity_components", "Infinity Components",
            "Components that provide infinite capabilities to your AE2 network. " +
            "Unlocks infinity cards and storage upgrade cards.",
            "AEInfinityBooster", 8000, 500,
            List.of(
                "kingdoms:infinity_card",
                "kingdoms:storage_upgrade_card",
                "kingdoms:processing_upgrade_card",
                "kingdoms:infinity_drive"
            ),
            Set.of("kingdoms:ae2_matter_fabrication"), 5000, 0.90f);
        
        // AE Infinity Booster - Storage
        registerNode("aeinfinity_storage", "Infinity Storage Systems",
            "Truly infinite storage for your AE2 network. " +
            "Unlocks infinity storage cells and infinite storage housing.",
            "AEInfinityBooster", 12000, 750,
            List.of(
                "kingdoms:infinity_storage_cell",
                "kingdoms:infinite_storage_housing",
                "kingdoms:creative_infinity_storage_cell",
                "kingdoms:infinity_cell_workbench"
            ),
            Set.of("kingdoms:aeinfinity_components"), 5500, 0.93f);
        
        // AE Infinity Booster - Processing
        registerNode("aeinfinity_processing", "Infinity Processing Power",
            "Infinite crafting and processing capabilities. " +
            "Unlocks infinity crafting units and infinite processing arrays.",
            "AEInfinityBooster", 20000, 1200,
            List.of(
                "kingdoms:infinity_crafting_unit",
                "kingdoms:infinite_processing_array",
                "kingdoms:infinity_processor",
                "kingdoms:infinity_co_processor"
            ),
            Set.of("kingdoms:aeinfinity_storage"), 7200, 0.98f);
    }
    
    /**
     * Overload without a description. It fills in one fixed sentence, so the eight nodes
     * registered directly by registerDefaults all share that same description text.
     */
    private static void registerNode(String path, String name, String category, int scrap, int fragments,
                                     List<String> blueprints, Set<String> parents, int timeSeconds, float instability) {
        // Delegating keeps a single construction path, so both overloads follow the same
        // id-parsing and registration rules.
        registerNode(path, name, "Unlocks advanced military capabilities.", category, scrap, fragments, 
                    blueprints, parents, timeSeconds, instability);
    }
    
    /**
     * Full builder that converts the path, blueprint strings and parent strings into
     * ResourceLocations and registers the result. The node's requiredPrototype is always null,
     * since no argument here supplies one.
     */
    private static void registerNode(String path, String name, String description, String category, int scrap, 
                                     int fragments, List<String> blueprints, Set<String> parents, int timeSeconds, 
                                     float instability) {
        // Every id lands in the kingdoms namespace; for example, path "rocketry" becomes
        // kingdoms:rocketry. The path may only use characters ResourceLocation accepts, otherwise
        // construction throws and the node is never registered.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("kingdoms", path);
        // Blueprint strings already carry a namespace, so parse splits "kingdoms:weapons_factory"
        // into namespace kingdoms and path weapons_factory. A string without a colon would fall
        // back to the minecraft namespace. List order and any duplicates are kept.
        List<ResourceLocation> bpLocations = blueprints.stream()
                .map(ResourceLocation::parse)
                .toList();
        // Parent strings must spell exactly the form built at the id step; for example,
        // "kingdoms:advanced_metallurgy" equals the id made from path "advanced_metallurgy". With
        // a mismatch, completing the intended parent node does not unlock the child in
        // getAvailable. Collecting into a set collapses duplicate parents.
        Set<ResourceLocation> parentIds = parents.stream()
                .map(ResourceLocation::parse)
                .collect(Collectors.toSet());
        
        // Goes through register, so a node built here overwrites any earlier node with the same id
        // instead of adding a second entry.
        register(new ResearchNode(id, name, description, category, scrap, fragments, 
                                  null, parentIds, bpLocations, timeSeconds, instability));
    }
}
