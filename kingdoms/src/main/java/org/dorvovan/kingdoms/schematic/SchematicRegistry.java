/*
 * Builds a fixed set of multiblock building layouts in code and keeps them in one process-wide map
 * keyed by resource id, from which callers fetch one by id or all at once. Each private builder
 * fills two parallel maps, position to block state and position to role string, through the shared
 * place helper and its box, ring and corner-column wrappers, then passes both maps with an id,
 * display name and category to register. Every write is a map put, so a later step at the same
 * coordinates replaces an earlier one, and each builder's order of steps decides the final shape:
 * shell first, then interior pieces, then air openings. registerDefaults runs all nine builders;
 * calling it again replaces each entry with a freshly built one under the same id.
 */
package org.dorvovan.kingdoms.schematic;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registry for building schematics.
 */
public class SchematicRegistry {

    /**
     * Static, so one set of schematics is shared by the whole process. ConcurrentHashMap lets
     * registration and lookups run on different threads without outside locking, and it rejects
     * null keys and values, so a schematic whose id is null makes register throw a
     * NullPointerException.
     */
    private static final Map<ResourceLocation, BuildingSchematic> SCHEMATICS = new ConcurrentHashMap<>();

    /**
     * Stores the schematic under its own id. A later schematic with an equal id silently replaces
     * the earlier one; nothing reports or prevents that.
     */
    public static void register(BuildingSchematic schematic) {
        SCHEMATICS.put(schematic.id(), schematic);
    }

    /**
     * Returns an empty Optional instead of null when nothing is stored under the id; a null id
     * throws from the ConcurrentHashMap lookup.
     */
    public static Optional<BuildingSchematic> get(ResourceLocation id) {
        return Optional.ofNullable(SCHEMATICS.get(id));
    }

    /**
     * Returns a read-only view over the map's values, not a snapshot: schematics registered later
     * show up through the same collection, and iterating it while the map changes does not throw.
     * Callers cannot add or remove through it.
     */
    public static Collection<BuildingSchematic> getAll() {
        return Collections.unmodifiableCollection(SCHEMATICS.values());
    }

    /**
     * Builds and registers the nine built-in layouts. Their ids are all distinct, so the order of
     * these calls does not change the result; they only need to have run before a get or getAll
     * that expects them.
     */
    public static void registerDefaults() {
        registerWeaponsFactory();
        registerVehicleAssembly();
        registerAircraftHangar();
        registerResearchLaboratory();
        registerOilRefinery();
        registerRadarStation();
        registerMissileFactory();
        registerShipyard();
        registerPowerPlant();
    }


    /**
     * Weapons factory: a 7 by 9 footprint (x -3..3, z -4..4) with a floor at y=0, a three-high
     * wall ring, iron corner columns over the ring's corners and a roof at y=4. Column height
     * equals wall height, so the roof replaces none of the iron.
     */
    private static void registerWeaponsFactory() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState walls = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState machine = Blocks.BLAST_FURNACE.defaultBlockState();
        BlockState conduit = Blocks.IRON_BARS.defaultBlockState();
        BlockState accent = Blocks.LANTERN.defaultBlockState();
        BlockState power = Blocks.REDSTONE_BLOCK.defaultBlockState();

        // Floor 7x9
        fillArea(blocks, roles, -3, 0, -4, 3, 0, 4, foundation, "foundation");

        // Walls
        fillWalls(blocks, roles, -3, 1, -4, 3, 3, 4, walls, "concrete");

        // Pillars as frame
        fillPillars(blocks, roles, -3, 1, -4, 3, 3, 4, pillarBase, "steel_frame");

        // Roof 7x9
        fillArea(blocks, roles, -3, 4, -4, 3, 4, 4, roof, "concrete");

        // Blast furnaces (side machines)
        for (int z = -3; z <= 3; z += 2) {
            // z steps by 2 from -3, giving -3, -1, 1 and 3, so eight blast furnaces stand in two
            // rows at x=-2 and x=2, one block inside the side walls.
            place(blocks, roles, -2, 1, z, machine, "machine");
            place(blocks, roles, 2, 1, z, machine, "machine");
        }
        // Center smithing table
        place(blocks, roles, 0, 1, 0, Blocks.SMITHING_TABLE.defaultBlockState(), "machine");
        // Redstone block on smithing table
        place(blocks, roles, 0, 2, 0, power, "machine");

        // Conduit strips on side walls
        for (int z = -2; z <= 2; z += 2) {
            // z takes -2, 0 and 2; the bars replace wall blocks at y=2 in both the x=-3 and x=3
            // walls, six cells in all.
            place(blocks, roles, -3, 2, z, conduit, "conduit");
            place(blocks, roles, 3, 2, z, conduit, "conduit");
        }

        // Accent lanterns
        place(blocks, roles, -2, 3, -3, accent, "conduit");
        // The lanterns get the "conduit" role; a role comes from each place call, not from the
        // block state.
        place(blocks, roles, 2, 3, 3, accent, "conduit");

        // Door gap (front)
        place(blocks, roles, -1, 1, -4, Blocks.AIR.defaultBlockState(), "concrete");
        // With the call above, the opening is three wide (x -1..1) and two high (y 1..2) in the
        // z=-4 wall, written as air with the role "concrete". It only works because it follows
        // fillWalls; the iron placed next then replaces the wall cell over the opening's centre at
        // y=3.
        place(blocks, roles, 0, 1, -4, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, 1, 1, -4, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, -1, 2, -4, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, 0, 2, -4, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, 1, 2, -4, Blocks.AIR.defaultBlockState(), "concrete");

        // Iron block above door
        place(blocks, roles, 0, 3, -4, pillarBase, "steel_frame");

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "weapons_factory"),
                "Weapons Factory", "Military", blocks, roles, 0.80f));
    }


    /**
     * Vehicle assembly: a 9 by 11 footprint (x -4..4, z -5..5). The corner columns run y 1..4 but
     * the roof at y=4 is filled after them, so each column's top cell ends up as roof and only y
     * 1..3 stays iron.
     */
    private static void registerVehicleAssembly() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.SMOOTH_STONE.defaultBlockState();
        BlockState walls = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.IRON_TRAPDOOR.defaultBlockState();
        BlockState pillars = Blocks.CUT_COPPER.defaultBlockState();
        BlockState glass = Blocks.GLASS_PANE.defaultBlockState();
        BlockState conduit = Blocks.SCAFFOLDING.defaultBlockState();
        BlockState machine = Blocks.SMITHING_TABLE.defaultBlockState();

        // Large floor 9x11
        fillArea(blocks, roles, -4, 0, -5, 4, 0, 5, foundation, "foundation");

        // Walls (height 3)
        fillWalls(blocks, roles, -4, 1, -5, 4, 3, 5, walls, "concrete");

        // Strong pillar base
        fillPillars(blocks, roles, -4, 1, -5, 4, 4, 5, pillarBase, "steel_frame");

        // Roof
        fillArea(blocks, roles, -4, 4, -5, 4, 4, 5, roof, "concrete");

        // Copper pillars
        for (int z = -3; z <= 3; z += 3) {
            // z steps by 3 from -3, giving -3, 0 and 3; each pass raises two three-high copper
            // columns at x=-2 and x=2, eighteen blocks in all.
            place(blocks, roles, -2, 1, z, pillars, "steel_frame");
            place(blocks, roles, -2, 2, z, pillars, "steel_frame");
            place(blocks, roles, -2, 3, z, pillars, "steel_frame");
            place(blocks, roles, 2, 1, z, pillars, "steel_frame");
            place(blocks, roles, 2, 2, z, pillars, "steel_frame");
            place(blocks, roles, 2, 3, z, pillars, "steel_frame");
        }

        // Glass windows
        for (int z = -4; z <= 4; z += 2) {
            // z takes -4, -2, 0, 2 and 4; the panes replace wall blocks at y=2 in both x=±4 walls
            // and stop short of the iron corners at z=±5.
            place(blocks, roles, -4, 2, z, glass, "conduit");
            place(blocks, roles, 4, 2, z, glass, "conduit");
        }

        // Work areas with smithing tables
        place(blocks, roles, -1, 1, -2, machine, "machine");
        place(blocks, roles, 0, 1, 0, Blocks.ANVIL.defaultBlockState(), "machine");
        place(blocks, roles, 1, 1, 2, machine, "machine");

        // Overhead gantry support
        place(blocks, roles, -3, 2, 0, conduit, "conduit");
        place(blocks, roles, 3, 2, 0, conduit, "conduit");

        // Large door
        for (int x = -2; x <= 2; x++) {
            // The opening spans x -2..2 over the full wall height y 1..3 in the z=-5 wall, fifteen
            // air cells; the roof at y=4 stays above it.
            for (int y = 1; y <= 3; y++) {
                place(blocks, roles, x, y, -5, Blocks.AIR.defaultBlockState(), "concrete");
            }
        }

        // Header over door
        place(blocks, roles, 0, 4, -5, pillarBase, "steel_frame");

        // By now the header call has swapped the roof cell at (0,4,-5) for iron tagged
        // "steel_frame", which holds only because it ran after the roof fill.
        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "vehicle_assembly"),
                "Vehicle Assembly Plant", "Military", blocks, roles, 0.80f));
    }


    /**
     * Aircraft hangar: an 11 by 9 footprint (x -5..5, z -4..4) in two tiers. The outer ring is
     * only two high; a ring inset by one block runs y 3..4, so at those heights the outer
     * perimeter holds only the corner columns. A full 11 by 9 ceiling at y=5 replaces the column
     * tops, and a 9 by 7 roof sits on it at y=6.
     */
    private static void registerAircraftHangar() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.CUT_COPPER.defaultBlockState();
        BlockState walls = Blocks.COPPER_BLOCK.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.WAXED_COPPER_BLOCK.defaultBlockState();
        BlockState glass = Blocks.TINTED_GLASS.defaultBlockState();
        BlockState machine = Blocks.SMITHING_TABLE.defaultBlockState();
        BlockState conduit = Blocks.IRON_BARS.defaultBlockState();

        // Floor 11x9
        fillArea(blocks, roles, -5, 0, -4, 5, 0, 4, foundation, "foundation");

        // Walls (higher)
        fillWalls(blocks, roles, -5, 1, -4, 5, 2, 4, walls, "concrete");
        // Second layer walls
        fillWalls(blocks, roles, -4, 3, -3, 4, 4, 3, walls, "concrete");

        // Big pillar support
        fillPillars(blocks, roles, -5, 1, -4, 5, 5, 4, pillarBase, "steel_frame");

        // Large ceiling 11x9
        fillArea(blocks, roles, -5, 5, -4, 5, 5, 4, roof, "concrete");
        // Upper section roof
        fillArea(blocks, roles, -4, 6, -3, 4, 6, 3, roof, "concrete");

        // Tinted glass windows in the upper side walls
        for (int z = -3; z <= 3; z++) {
            // z runs -3..3 inclusive, so the tinted glass replaces the whole y=4 row of the inset
            // ring's x=-4 and x=4 sides, corner cells included, seven per side.
            place(blocks, roles, -4, 4, z, glass, "conduit");
            place(blocks, roles, 4, 4, z, glass, "conduit");
        }

        // Iron bars inside
        for (int x = -3; x <= 3; x += 2) {
            // x takes -3, -1, 1 and 3, putting four bars just inside each of the z=-4 and z=4
            // walls, eight in all.
            place(blocks, roles, x, 1, -3, conduit, "conduit");
            place(blocks, roles, x, 1, 3, conduit, "conduit");
        }
        // Central machines
        place(blocks, roles, 0, 1, 0, machine, "machine");
        place(blocks, roles, 0, 2, 0, Blocks.LODESTONE.defaultBlockState(), "machine");

        // Large hangar door (opening)
        for (int x = -3; x <= 3; x++) {
            // The opening covers x -3..3 and y 1..4 at z=-4. At y 1..2 it replaces the outer wall;
            // at y 3..4 the inset ring lies at z=-3, so those calls add air entries at positions
            // nothing had filled.
            for (int y = 1; y <= 4; y++) {
                place(blocks, roles, x, y, -4, Blocks.AIR.defaultBlockState(), "concrete");
            }
        }

        // Header
        for (int x = -4; x <= 4; x++) {
            // Nine iron blocks replace the ceiling's z=-4 edge at y=5 over x -4..4, leaving the
            // ceiling corners at x=±5 as roof; this has to follow the ceiling fill or the roof
            // would cover it.
            place(blocks, roles, x, 5, -4, pillarBase, "steel_frame");
        }

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "aircraft_hangar"),
                "Aircraft Hangar", "Aviation", blocks, roles, 0.80f));
    }


    /**
     * Research laboratory: a 7 by 7 footprint (x -3..3, z -3..3) with a three-high ring, corner
     * columns of the same height and a roof at y=4, so the roof replaces none of the iron.
     */
    private static void registerResearchLaboratory() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.QUARTZ_BLOCK.defaultBlockState();
        BlockState walls = Blocks.WHITE_CONCRETE.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.SMOOTH_QUARTZ.defaultBlockState();
        BlockState windows = Blocks.GLASS.defaultBlockState();
        BlockState machine = Blocks.BREWING_STAND.defaultBlockState();
        BlockState shelves = Blocks.BOOKSHELF.defaultBlockState();
        BlockState accent = Blocks.SEA_LANTERN.defaultBlockState();

        // Floor 7x7
        fillArea(blocks, roles, -3, 0, -3, 3, 0, 3, foundation, "foundation");

        // Walls with windows
        fillWalls(blocks, roles, -3, 1, -3, 3, 3, 3, walls, "concrete");

        // Pillars
        fillPillars(blocks, roles, -3, 1, -3, 3, 3, 3, pillarBase, "steel_frame");

        // Roof
        fillArea(blocks, roles, -3, 4, -3, 3, 4, 3, roof, "concrete");

        // Windows on side walls
        for (int z = -2; z <= 2; z++) {
            // z runs -2..2 and skips the corners, so five glass blocks per side replace wall at
            // y=2 and the iron corners remain.
            place(blocks, roles, -3, 2, z, windows, "conduit");
            place(blocks, roles, 3, 2, z, windows, "conduit");
        }

        // Bookshelves (research reference)
        for (int x = -2; x <= 2; x += 2) {
            // x takes -2, 0 and 2 at z=-2, three two-high bookshelf stacks one block inside the
            // door wall, six blocks in all.
            place(blocks, roles, x, 1, -2, shelves, "conduit");
            place(blocks, roles, x, 2, -2, shelves, "conduit");
        }

        // Central research station
        place(blocks, roles, 0, 1, 0, machine, "machine");
        // The same sea lantern state is used here with the role "machine" and in the ceiling below
        // with "conduit".
        place(blocks, roles, 0, 2, 0, accent, "machine");

        // Accent lights in the ceiling
        place(blocks, roles, -1, 4, -1, accent, "conduit");
        // With the call above and the one below, these replace three roof cells at y=4 on a
        // diagonal, (-1,-1), (0,0) and (1,1), so they must follow the roof fill.
        place(blocks, roles, 1, 4, 1, accent, "conduit");
        place(blocks, roles, 0, 4, 0, accent, "conduit");

        // Door
        place(blocks, roles, -1, 1, -3, Blocks.AIR.defaultBlockState(), "concrete");
        // With its neighbours this cuts a three-wide, two-high opening (x -1..1, y 1..2) in the
        // z=-3 wall, six air cells.
        place(blocks, roles, 0, 1, -3, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, 1, 1, -3, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, -1, 2, -3, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, 0, 2, -3, Blocks.AIR.defaultBlockState(), "concrete");
        place(blocks, roles, 1, 2, -3, Blocks.AIR.defaultBlockState(), "concrete");

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "research_laboratory"),
                "Research Laboratory", "Tech", blocks, roles, 0.80f));
    }


    /**
     * Oil refinery: a 9 by 9 footprint with a four-high ring (y 1..4) and corner columns y 1..5
     * whose top cells the roof at y=5 replaces.
     */
    private static void registerOilRefinery() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState walls = Blocks.BLACKSTONE.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState pipes = Blocks.IRON_BARS.defaultBlockState();
        BlockState machine = Blocks.BLAST_FURNACE.defaultBlockState();
        BlockState tank = Blocks.CAULDRON.defaultBlockState();
        BlockState accent = Blocks.FIRE.defaultBlockState();

        // Floor 9x9
        fillArea(blocks, roles, -4, 0, -4, 4, 0, 4, foundation, "foundation");

        // Walls (height 4)
        fillWalls(blocks, roles, -4, 1, -4, 4, 4, 4, walls, "concrete");

        // Strong pillars (refinery needs steel)
        fillPillars(blocks, roles, -4, 1, -4, 4, 5, 4, pillarBase, "steel_frame");

        // Roof
        fillArea(blocks, roles, -4, 5, -4, 4, 5, 4, roof, "concrete");

        // Industrial interior columns
        for (int y = 1; y <= 6; y++) {
            // y runs 1..6 with the roof at y=5, so each of the four interior columns at (±3,±3)
            // replaces one roof cell and rises one block above it; 24 placements.
            place(blocks, roles, -3, y, -3, pillarBase, "steel_frame");
            place(blocks, roles, 3, y, -3, pillarBase, "steel_frame");
            place(blocks, roles, -3, y, 3, pillarBase, "steel_frame");
            place(blocks, roles, 3, y, 3, pillarBase, "steel_frame");
        }

        // Refinery machines (blast furnaces)
        place(blocks, roles, -2, 1, 0, machine, "machine");
        place(blocks, roles, 2, 1, 0, machine, "machine");
        place(blocks, roles, 0, 1, -2, machine, "machine");
        place(blocks, roles, 0, 1, 2, machine, "machine");

        // Central distillation column
        place(blocks, roles, 0, 1, 0, Blocks.COPPER_BLOCK.defaultBlockState(), "machine");
        // The copper column at (0,1..3,0), topped by the lodestone at y=4, stops one block under
        // the roof.
        place(blocks, roles, 0, 2, 0, Blocks.COPPER_BLOCK.defaultBlockState(), "machine");
        place(blocks, roles, 0, 3, 0, Blocks.COPPER_BLOCK.defaultBlockState(), "machine");
        place(blocks, roles, 0, 4, 0, Blocks.LODESTONE.defaultBlockState(), "machine");

        // Piping
        for (int z = -2; z <= 2; z++) {
            // The pipes run along z -2..2 at x=±2 and y=2, directly over the furnaces at (±2,1,0);
            // being a level higher they leave them in place. Ten bars in all.
            place(blocks, roles, -2, 2, z, pipes, "conduit");
            place(blocks, roles, 2, 2, z, pipes, "conduit");
        }

        // Cauldrons (resource tanks)
        place(blocks, roles, -2, 1, -2, tank, "conduit");
        // The two cauldrons sit at opposite diagonals at y=1, beneath the pipe rows.
        place(blocks, roles, 2, 1, 2, tank, "conduit");

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "oil_refinery"),
                "Oil Refinery", "Industry", blocks, roles, 0.80f));
    }


    /**
     * Radar station: a 5 by 5 tower (x -2..2, z -2..2). The wall ring is five high and the corner
     * columns six; two full iron slabs at y=3 and y=6 are then laid over them, the first replacing
     * that whole wall layer and the second covering the column tops. The tower thus reads floor,
     * walls at y 1..2, iron floor at y=3, walls at y 4..5, iron deck at y=6, then the dish and rod
     * at y=7 and y=8.
     */
    private static void registerRadarStation() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.STONE.defaultBlockState();
        BlockState walls = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState glass = Blocks.GLASS_PANE.defaultBlockState();
        BlockState conduit = Blocks.IRON_BARS.defaultBlockState();
        BlockState machine = Blocks.LODESTONE.defaultBlockState();
        BlockState antenna = Blocks.LIGHTNING_ROD.defaultBlockState();

        // Small tower base 5x5
        fillArea(blocks, roles, -2, 0, -2, 2, 0, 2, foundation, "foundation");

        // Tower walls (multi-level)
        fillWalls(blocks, roles, -2, 1, -2, 2, 5, 2, walls, "concrete");

        // Iron frame pillars
        fillPillars(blocks, roles, -2, 1, -2, 2, 6, 2, pillarBase, "steel_frame");

        // Level 3 floor
        fillArea(blocks, roles, -2, 3, -2, 2, 3, 2, pillarBase, "steel_frame");

        // Glass observation level
        for (int x = -1; x <= 1; x++) {
            // x -1..1 keeps the corner columns; with the loop below, twelve panes replace every
            // non-corner cell of the y=4 wall layer.
            place(blocks, roles, x, 4, -2, glass, "conduit");
            place(blocks, roles, x, 4, 2, glass, "conduit");
        }
        for (int z = -1; z <= 1; z++) {
            place(blocks, roles, -2, 4, z, glass, "conduit");
            place(blocks, roles, 2, 4, z, glass, "conduit");
        }

        // Radar dish level
        fillArea(blocks, roles, -2, 6, -2, 2, 6, 2, pillarBase, "steel_frame");

        // Antenna/dish machine
        place(blocks, roles, 0, 7, 0, machine, "machine");
        place(blocks, roles, 0, 8, 0, antenna, "machine");

        // Interior machines (mapping table)
        place(blocks, roles, 0, 1, 0, machine, "machine");
        // The cartography table stands on the y=3 iron floor, inside the glass level.
        place(blocks, roles, 0, 4, 0, Blocks.CARTOGRAPHY_TABLE.defaultBlockState(), "machine");

        // Iron bars on sides
        for (int z = -1; z <= 1; z += 2) {
            // z takes -1 and 1, so four bars replace wall at y=2 on the x=±2 sides.
            place(blocks, roles, -2, 2, z, conduit, "conduit");
            place(blocks, roles, 2, 2, z, conduit, "conduit");
        }

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "radar_station"),
                "Radar Station", "Defense", blocks, roles, 0.80f));
    }


    /**
     * Missile factory: a 9 by 11 footprint whose ring, column and roof heights match the vehicle
     * plant, so the column tops at y=4 again end up as roof. A second fill at y=4 over x -3..3, z
     * -4..4 then replaces the roof's interior with iron, leaving a one-block edge of deepslate
     * bricks.
     */
    private static void registerMissileFactory() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState walls = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState machine = Blocks.SMITHING_TABLE.defaultBlockState();
        BlockState conduit = Blocks.IRON_BARS.defaultBlockState();
        BlockState launcher = Blocks.REDSTONE_BLOCK.defaultBlockState();
        BlockState accent = Blocks.REDSTONE_LAMP.defaultBlockState();

        // Floor 9x11
        fillArea(blocks, roles, -4, 0, -5, 4, 0, 5, foundation, "foundation");

        // Walls
        fillWalls(blocks, roles, -4, 1, -5, 4, 3, 5, walls, "concrete");

        // Pillars
        fillPillars(blocks, roles, -4, 1, -5, 4, 4, 5, pillarBase, "steel_frame");

        // Roof
        fillArea(blocks, roles, -4, 4, -5, 4, 4, 5, roof, "concrete");

        // Steel frame section in the inner roof
        fillArea(blocks, roles, -3, 4, -4, 3, 4, 4, pillarBase, "steel_frame");

        // Side work areas
        for (int z = -3; z <= 3; z += 3) {
            // Left side machines
            place(blocks, roles, -2, 1, z, machine, "machine");
            // z takes -3, 0 and 3; each side gets three smithing tables, each with bars directly
            // on top.
            place(blocks, roles, -2, 2, z, conduit, "conduit");
            // Right side machines
            place(blocks, roles, 2, 1, z, machine, "machine");
            place(blocks, roles, 2, 2, z, conduit, "conduit");
        }

        // Center missile racks
        place(blocks, roles, 0, 1, -2, machine, "machine");
        place(blocks, roles, 0, 1, 0, launcher, "machine");
        place(blocks, roles, 0, 1, 2, machine, "machine");
        place(blocks, roles, 0, 2, 0, accent, "machine");

        // Hanging lights
        for (int z = -4; z <= 4; z += 2) {
            // z takes -4, -2, 0, 2 and 4, so five lamps hang at y=3 along x=0; the one at z=0
            // stacks on the lamp and redstone block below, making the centre three blocks tall.
            place(blocks, roles, 0, 3, z, accent, "conduit");
        }

        // Door
        for (int x = -2; x <= 2; x++) {
            // The opening is five wide and covers the full wall height y 1..3 in the z=-5 wall,
            // leaving the roof edge above.
            for (int y = 1; y <= 3; y++) {
                place(blocks, roles, x, y, -5, Blocks.AIR.defaultBlockState(), "concrete");
            }
        }

        // Door header
        place(blocks, roles, -3, 3, -5, pillarBase, "steel_frame");
        // With the call above, the iron replaces the top wall cells at x=±3, just outside the
        // opening's edges at x=±2.
        place(blocks, roles, 3, 3, -5, pillarBase, "steel_frame");

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "missile_factory"),
                "Missile Factory", "Military", blocks, roles, 0.80f));
    }


    /**
     * Shipyard: an 11 by 7 footprint (x -5..5, z -3..3) with two-high walls and corner columns y
     * 1..3. The roof comes in two fills, x -5..-2 and x 2..5, so a 3 by 7 strip at x -1..1 stays
     * open; the column tops at y=3 fall inside those fills and become roof.
     */
    private static void registerShipyard() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.PRISMARINE_BRICKS.defaultBlockState();
        BlockState walls = Blocks.DARK_PRISMARINE.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.PRISMARINE.defaultBlockState();
        BlockState machine = Blocks.SMITHING_TABLE.defaultBlockState();
        BlockState lanterns = Blocks.SOUL_LANTERN.defaultBlockState();
        BlockState conduit = Blocks.IRON_BARS.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();

        // Floor 11x7
        fillArea(blocks, roles, -5, 0, -3, 5, 0, 3, foundation, "foundation");

        // Walls (height 2)
        fillWalls(blocks, roles, -5, 1, -3, 5, 2, 3, walls, "concrete");

        // Corner pillars
        fillPillars(blocks, roles, -5, 1, -3, 5, 3, 3, pillarBase, "steel_frame");

        // Roof with open center
        fillArea(blocks, roles, -5, 3, -3, -2, 3, 3, roof, "concrete");
        fillArea(blocks, roles, 2, 3, -3, 5, 3, 3, roof, "concrete");

        // Water pit
        for (int z = -1; z <= 1; z++) {
            // The pit is a 3 by 3 patch of water at y=1 (x -4..-2, z -1..1), inside the x=-5 wall
            // and under the left roof section.
            place(blocks, roles, -4, 1, z, water, "conduit");
            place(blocks, roles, -3, 1, z, water, "conduit");
            place(blocks, roles, -2, 1, z, water, "conduit");
        }

        // Crane support
        place(blocks, roles, 0, 1, -2, pillarBase, "steel_frame");
        // With the lines around it, two three-high iron posts rise at z=-2 and z=2 in the open
        // roof strip.
        place(blocks, roles, 0, 2, -2, pillarBase, "steel_frame");
        place(blocks, roles, 0, 3, -2, pillarBase, "steel_frame");
        place(blocks, roles, 0, 1, 2, pillarBase, "steel_frame");
        place(blocks, roles, 0, 2, 2, pillarBase, "steel_frame");
        place(blocks, roles, 0, 3, 2, pillarBase, "steel_frame");
        // Crane beam
        for (int z = -2; z <= 2; z++) {
            // The beam joins the post tops at y=3; at z=±2 it rewrites the same state and role the
            // posts placed, so posts and beam cover nine distinct cells.
            place(blocks, roles, 0, 3, z, pillarBase, "steel_frame");
        }

        // Work area machines
        place(blocks, roles, 3, 1, 0, machine, "machine");
        place(blocks, roles, 4, 1, 0, machine, "machine");

        // Accent lights
        place(blocks, roles, -4, 2, -2, lanterns, "conduit");
        // The four soul lanterns hang at y=2, one block inside the x=±5 walls at z=±2, clear of
        // the wall cells.
        place(blocks, roles, -4, 2, 2, lanterns, "conduit");
        place(blocks, roles, 4, 2, -2, lanterns, "conduit");
        place(blocks, roles, 4, 2, 2, lanterns, "conduit");

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "shipyard"),
                "Shipyard", "Naval", blocks, roles, 0.80f));
    }


    /**
     * Power plant: a 9 by 9 footprint with four-high walls and corner columns y 1..5 capped by the
     * roof at y=5. The interior holds a furnace cross around a copper core and a copper ring at
     * y=3; the corner frames placed later replace parts of both the ring and the roof.
     */
    private static void registerPowerPlant() {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        Map<BlockPos, String> roles = new HashMap<>();

        BlockState foundation = Blocks.SMOOTH_STONE.defaultBlockState();
        BlockState walls = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState pillarBase = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState roof = Blocks.STONE.defaultBlockState();
        BlockState machine = Blocks.BLAST_FURNACE.defaultBlockState();
        BlockState conduit = Blocks.COPPER_BLOCK.defaultBlockState();
        BlockState accent = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState power = Blocks.REDSTONE_BLOCK.defaultBlockState();

        // Floor 9x9
        fillArea(blocks, roles, -4, 0, -4, 4, 0, 4, foundation, "foundation");

        // Walls
        fillWalls(blocks, roles, -4, 1, -4, 4, 4, 4, walls, "concrete");

        // Iron pillars
        fillPillars(blocks, roles, -4, 1, -4, 4, 5, 4, pillarBase, "steel_frame");

        // Roof
        fillArea(blocks, roles, -4, 5, -4, 4, 5, 4, roof, "concrete");

        // Central reactor (blast furnace cluster)
        place(blocks, roles, -2, 1, 0, machine, "machine");
        place(blocks, roles, 2, 1, 0, machine, "machine");
        place(blocks, roles, 0, 1, -2, machine, "machine");
        place(blocks, roles, 0, 1, 2, machine, "machine");

        // Center core
        place(blocks, roles, 0, 1, 0, Blocks.COPPER_BLOCK.defaultBlockState(), "machine");
        // The core is copper at (0,1,0) and (0,2,0) with a sea lantern on top at y=3, inside the
        // ring rather than on it.
        place(blocks, roles, 0, 2, 0, Blocks.COPPER_BLOCK.defaultBlockState(), "machine");
        place(blocks, roles, 0, 3, 0, accent, "machine");

        // Cross conduits
        for (int i = -1; i <= 1; i += 2) {
            // i takes -1 and 1, so four copper blocks fill the gaps between the core and the
            // furnaces two blocks out, making a solid cross of nine cells at y=1.
            place(blocks, roles, i, 1, 0, conduit, "conduit");
            place(blocks, roles, 0, 1, i, conduit, "conduit");
        }

        // Copper conduit ring at y=3
        for (int i = -3; i <= 3; i++) {
            // i runs -3..3 along all four sides of the square at x or z = ±3; that is 28 calls but
            // 24 distinct cells, since each corner is written twice. The corner-frame loop below
            // later replaces those four corners with iron.
            place(blocks, roles, i, 3, -3, conduit, "conduit");
            place(blocks, roles, i, 3, 3, conduit, "conduit");
            place(blocks, roles, -3, 3, i, conduit, "conduit");
            place(blocks, roles, 3, 3, i, conduit, "conduit");
        }
        // Redstone blocks near the corners
        place(blocks, roles, -2, 2, -2, power, "conduit");
        // With the calls around it, the redstone blocks sit at (±2,2,±2), diagonally inside each
        // ring corner and a level lower.
        place(blocks, roles, 2, 2, -2, power, "conduit");
        place(blocks, roles, -2, 2, 2, power, "conduit");
        place(blocks, roles, 2, 2, 2, power, "conduit");

        // Iron frame corners (height 6)
        for (int y = 1; y <= 6; y++) {
            // y runs 1..6 with the roof at y=5: each frame replaces a ring corner at y=3 and a
            // roof cell at y=5, then rises to y=6. Running after both is what leaves those corners
            // as iron tagged "steel_frame".
            place(blocks, roles, -3, y, -3, pillarBase, "steel_frame");
            place(blocks, roles, 3, y, -3, pillarBase, "steel_frame");
            place(blocks, roles, -3, y, 3, pillarBase, "steel_frame");
            place(blocks, roles, 3, y, 3, pillarBase, "steel_frame");
        }

        // Door
        for (int x = -1; x <= 1; x++) {
            // The opening is three wide (x -1..1) and two high in the z=-4 wall.
            place(blocks, roles, x, 1, -4, Blocks.AIR.defaultBlockState(), "concrete");
            place(blocks, roles, x, 2, -4, Blocks.AIR.defaultBlockState(), "concrete");
        }

        register(new BuildingSchematic(
                ResourceLocation.fromNamespaceAndPath("kingdoms", "power_plant"),
                "Power Plant", "Energy", blocks, roles, 0.80f));
    }


    /**
     * Fills every position of the box with inclusive bounds on all three axes, so it makes
     * (x2-x1+1)*(y2-y1+1)*(z2-z1+1) placements; for x -3..3, y 0..0, z -4..4 that is 7*1*9 = 63.
     * If any lower bound exceeds its upper bound nothing is placed. Existing entries in the box
     * are replaced.
     */
    private static void fillArea(Map<BlockPos, BlockState> blocks, Map<BlockPos, String> roles,
                                  int x1, int y1, int z1, int x2, int y2, int z2,
                                  BlockState state, String role) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    place(blocks, roles, x, y, z, state, role);
                }
            }
        }
    }

    /**
     * Writes only the vertical perimeter of the box, layer by layer, leaving inner cells
     * untouched. Each layer gets both full z faces, then the x faces without their end cells; for
     * x -3..3, z -4..4 that is 2*7 + 2*5 = 24 cells per layer, 72 over y 1..3.
     */
    private static void fillWalls(Map<BlockPos, BlockState> blocks, Map<BlockPos, String> roles,
                                   int x1, int y1, int z1, int x2, int y2, int z2,
                                   BlockState state, String role) {
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                place(blocks, roles, x, y, z1, state, role);
                place(blocks, roles, x, y, z2, state, role);
            }
            // Starting at z1+1 and stopping at z2-1 skips the corners the loop above already
            // wrote; when z2-z1 is less than 2 the range is empty.
            for (int z = z1 + 1; z <= z2 - 1; z++) {
                place(blocks, roles, x1, y, z, state, role);
                place(blocks, roles, x2, y, z, state, role);
            }
        }
    }

    /**
     * Writes four vertical columns at the box's x and z corners from y1 to y2 and ignores the
     * cells between them. Called after fillWalls with the same corners, its blocks replace the
     * ring's corner cells; with y2 above the wall top the columns keep rising until a later fill
     * replaces them.
     */
    private static void fillPillars(Map<BlockPos, BlockState> blocks, Map<BlockPos, String> roles,
                                     int x1, int y1, int z1, int x2, int y2, int z2,
                                     BlockState state, String role) {
        for (int y = y1; y <= y2; y++) {
            place(blocks, roles, x1, y, z1, state, role);
            place(blocks, roles, x1, y, z2, state, role);
            place(blocks, roles, x2, y, z1, state, role);
            place(blocks, roles, x2, y, z2, state, role);
        }
    }

    /**
     * The only write path for every builder: it puts one BlockPos key into both maps, so their key
     * sets stay equal and each position carries one state and one role. BlockPos compares by
     * coordinates, so a later call at the same x, y and z replaces both the state and the role of
     * the earlier one, which is what lets openings, windows and frames be cut into walls already
     * placed.
     */
    private static void place(Map<BlockPos, BlockState> blocks, Map<BlockPos, String> roles,
                               int x, int y, int z, BlockState state, String role) {
        BlockPos pos = new BlockPos(x, y, z);
        blocks.put(pos, state);
        roles.put(pos, role);
    }
}
