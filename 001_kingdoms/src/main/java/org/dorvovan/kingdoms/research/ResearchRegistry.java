/*
 * Holds research nodes in a static concurrent map keyed by node id and answers lookups over them.
 * registerDefaults replaces the map's contents with six built-in nodes whose parent ids link them
 * into a tree. It then checks that every Kingdoms-namespace blueprint those nodes unlock exists as
 * an item, block or entity type. getAvailable follows the parent links to work out which nodes can
 * be researched next, given a set of completed ids.
 */
package org.dorvovan.kingdoms.research;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry for managing all technology/research nodes in the game, including defaults initialization.
 */
public final class ResearchRegistry {
    /**
     * A concurrent map lets registration and lookups overlap across threads; its iteration order
     * is unspecified, so the lists built from it come in no set order.
     */
    private static final Map<ResourceLocation, ResearchNode> RESEARCH_NODES = new ConcurrentHashMap<>();

    private ResearchRegistry() {}

    public static void register(ResearchNode node) {
        // Registering a node whose id is already present replaces the earlier node.
        RESEARCH_NODES.put(node.id(), node);
    }

    public static Optional<ResearchNode> get(ResourceLocation id) {
        return Optional.ofNullable(RESEARCH_NODES.get(id));
    }

    public static Collection<ResearchNode> getAll() {
        // Returns a read-only live view: later registrations show through it, but callers cannot
        // modify the map through it.
        return Collections.unmodifiableCollection(RESEARCH_NODES.values());
    }

    /**
     * Returns the research nodes that are not yet completed and whose parent nodes are all completed.
     * @param completedIds Set of already researched technology IDs.
     * @return List of research nodes valid and accessible to research.
     */
    public static List<ResearchNode> getAvailable(Set<ResourceLocation> completedIds) {
        // With only the defaults registered, an empty set yields just basic_ballistics, the one
        // node with no parents. Adding kingdoms:basic_ballistics to the set removes it from the
        // result and yields advanced_metallurgy.
        return RESEARCH_NODES.values().stream()
                .filter(node -> !completedIds.contains(node.id()))
                .filter(node -> completedIds.containsAll(node.parentNodeIds()))
                .toList();
    }

    public static List<ResearchNode> getByCategory(String category) {
        // The category match ignores case, so "energy" returns both Energy nodes among the
        // defaults.
        return RESEARCH_NODES.values().stream()
                .filter(node -> node.category().equalsIgnoreCase(category))
                .toList();
    }


    public static void registerDefaults() {
        // Clearing first means repeated calls leave the same six nodes and drop any nodes added
        // earlier through register.
        RESEARCH_NODES.clear();

        registerNode("basic_ballistics", "Basic Ballistics", "Weapons",
                50, 2, List.of("kingdoms:weapons_factory", "kingdoms:turret_deployment_kit"),
                Set.of(), 60, 0.1f);

        registerNode("advanced_metallurgy", "Advanced Metallurgy", "Industry",
                75, 3, List.of("kingdoms:recycler", "kingdoms:research_laboratory"),
                Set.of("kingdoms:basic_ballistics"), 90, 0.2f);

        registerNode("combat_vehicles", "Combat Vehicles", "Vehicles",
                150, 10, List.of("kingdoms:vehicle_factory", "kingdoms:militia_requisition"),
                Set.of("kingdoms:advanced_metallurgy"), 180, 0.35f);

        registerNode("petrochemistry", "Petrochemistry & Fueling", "Energy",
                100, 5, List.of("kingdoms:oil_refinery", "kingdoms:refined_fuel"),
                Set.of("kingdoms:advanced_metallurgy"), 120, 0.3f);

        registerNode("power_distribution", "Power Distribution", "Energy",
                180, 12, List.of("kingdoms:power_plant", "kingdoms:supply_depot"),
                Set.of("kingdoms:petrochemistry"), 200, 0.4f);

        registerNode("rocketry", "Guided Rocketry", "Military",
                300, 25, List.of("kingdoms:missile_factory", "kingdoms:radar_guided_missile"),
                Set.of("kingdoms:power_distribution"), 360, 0.6f);

        // Validation reads BuiltInRegistries, so this must run after those registries hold the
        // Kingdoms entries; otherwise it throws.
        validateBlueprints();
    }

    private static void validateBlueprints() {
        List<ResourceLocation> missing = RESEARCH_NODES.values().stream()
                .flatMap(node -> node.unlockedBlueprints().stream())
                .filter(id -> "kingdoms".equals(id.getNamespace()))
                .filter(id -> !BuiltInRegistries.ITEM.containsKey(id)
                        && !BuiltInRegistries.BLOCK.containsKey(id)
                        && !BuiltInRegistries.ENTITY_TYPE.containsKey(id))
                .distinct()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Research references unregistered Kingdoms blueprints: " + missing);
        }
    }

    private static void registerNode(String path, String name, String category, int scrap, int fragments,
                                     List<String> blueprints, Set<String> parents, int timeSeconds, float instability) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("kingdoms", path);
        // Strings are parsed with ResourceLocation.parse, so an id written without a namespace
        // falls under minecraft, not kingdoms.
        List<ResourceLocation> blueprintIds = blueprints.stream().map(ResourceLocation::parse).toList();
        Set<ResourceLocation> parentIds = parents.stream().map(ResourceLocation::parse).collect(Collectors.toSet());

        register(new ResearchNode(
                id, name, "Unlocks functional national infrastructure.", category,
                scrap, fragments, null, parentIds, blueprintIds, timeSeconds, instability
        ));
    }
}
