/*
 * Declares the mod's blocks and their inventory items on two deferred registers under the
 * "kingdoms" namespace. Each block entry is a supplier that builds the block, usually from
 * properties copied from a vanilla block and then adjusted, and each item entry reuses the block's
 * name and points at the block's holder. The suppliers run only when NeoForge fires the registry
 * events, so no holder here can be resolved with get() during class loading. Blocks register
 * before items, which is what lets the item suppliers below read their block holders.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.block.CommandCenterBlock;
import org.dorvovan.kingdoms.block.ForwardCommandPostBlock;
import org.dorvovan.kingdoms.block.IndustrialMachineBlock;
import org.dorvovan.kingdoms.block.MissileFactoryBlock;
import org.dorvovan.kingdoms.block.MonumentCoreBlock;
import org.dorvovan.kingdoms.block.NationCommandConsoleBlock;
import org.dorvovan.kingdoms.block.NationFlagBlock;
import org.dorvovan.kingdoms.block.RadarStationBlock;
import org.dorvovan.kingdoms.block.RecyclerBlock;
import org.dorvovan.kingdoms.block.ResearchLaboratoryBlock;
import org.dorvovan.kingdoms.block.SchematicProjectorBlock;
import org.dorvovan.kingdoms.block.SupplyDepotBlock;
import org.dorvovan.kingdoms.block.VehicleFactoryBlock;
import org.dorvovan.kingdoms.block.WeaponsFactoryBlock;
import org.dorvovan.kingdoms.block.entity.OilRefineryBlockEntity;
import org.dorvovan.kingdoms.block.entity.PowerPlantBlockEntity;
import org.dorvovan.kingdoms.item.NationCommandConsoleItem;
import org.dorvovan.kingdoms.item.NationFlagItem;

public class ModBlocks {
    /**
     * The two registers share one namespace, so one path gives two ids, e.g. "schematic_projector"
     * becomes kingdoms:schematic_projector in both the block and the item registry.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("kingdoms");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("kingdoms");

    /**
     * ofFullCopy copies every property of the vanilla iron block, and nothing is overridden here,
     * so this block keeps those values unchanged.
     */
    public static final DeferredBlock<Block> SCHEMATIC_PROJECTOR = BLOCKS.register("schematic_projector",
            () -> new SchematicProjectorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));
    /**
     * registerSimpleBlockItem builds a plain BlockItem with default item properties from the
     * holder, so the block does not need to exist yet when this field is initialised.
     */
    public static final DeferredItem<BlockItem> SCHEMATIC_PROJECTOR_ITEM = ITEMS.registerSimpleBlockItem("schematic_projector", SCHEMATIC_PROJECTOR);

    public static final DeferredBlock<Block> COMMAND_CENTER = BLOCKS.register("command_center",
            () -> new CommandCenterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)));
    public static final DeferredItem<BlockItem> COMMAND_CENTER_ITEM = ITEMS.registerSimpleBlockItem("command_center", COMMAND_CENTER);

    /**
     * The chained setters run after the copy and replace the copied hardness, resistance and
     * light. noOcclusion stops the block from hiding its neighbours' faces, and the light lambda
     * ignores the state, so it gives 5 in every state.
     */
    public static final DeferredBlock<Block> NATION_COMMAND_CONSOLE = BLOCKS.register("nation_command_console",
            () -> new NationCommandConsoleBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(3.0f).explosionResistance(6.0f).requiresCorrectToolForDrops()
                    .noOcclusion().lightLevel(state -> 5)));
    /**
     * A custom item class is used instead of registerSimpleBlockItem. Calling
     * NATION_COMMAND_CONSOLE.get() inside the supplier works because the block is already
     * registered when the item supplier runs, but it would fail if moved out to field
     * initialisation.
     */
    public static final DeferredItem<BlockItem> NATION_COMMAND_CONSOLE_ITEM = ITEMS.register("nation_command_console",
            () -> new NationCommandConsoleItem(NATION_COMMAND_CONSOLE.get(), new Item.Properties()));

    /**
     * Iron bars are the base here rather than a full block. The overrides give a weaker block than
     * the console, with hardness 1.5, resistance 3 and light 2.
     */
    public static final DeferredBlock<Block> NATION_FLAG = BLOCKS.register("nation_flag",
            () -> new NationFlagBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BARS)
                    .destroyTime(1.5f).explosionResistance(3.0f).requiresCorrectToolForDrops()
                    .noOcclusion().lightLevel(state -> 2)));
    public static final DeferredItem<BlockItem> NATION_FLAG_ITEM = ITEMS.register("nation_flag",
            () -> new NationFlagItem(NATION_FLAG.get(), new Item.Properties()));

    /**
     * Unlike the console and flag, there is no noOcclusion call here, so the block keeps the
     * occlusion behaviour copied from the iron block.
     */
    public static final DeferredBlock<Block> SUPPLY_DEPOT = BLOCKS.register("supply_depot",
            () -> new SupplyDepotBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(2.5f).explosionResistance(3.0f).requiresCorrectToolForDrops()
                    .lightLevel(state -> 4)));
    public static final DeferredItem<BlockItem> SUPPLY_DEPOT_ITEM = ITEMS.registerSimpleBlockItem("supply_depot", SUPPLY_DEPOT);

    /**
     * The properties match the aircraft hangar's hardness and resistance (4 and 6), but this block
     * also emits light 6.
     */
    public static final DeferredBlock<Block> FORWARD_COMMAND_POST = BLOCKS.register("forward_command_post",
            () -> new ForwardCommandPostBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(4.0f).explosionResistance(6.0f).requiresCorrectToolForDrops()
                    .lightLevel(state -> 6)));
    public static final DeferredItem<BlockItem> FORWARD_COMMAND_POST_ITEM = ITEMS.registerSimpleBlockItem("forward_command_post", FORWARD_COMMAND_POST);

    public static final DeferredBlock<Block> RESEARCH_LABORATORY = BLOCKS.register("research_laboratory",
            () -> new ResearchLaboratoryBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));
    public static final DeferredItem<BlockItem> RESEARCH_LABORATORY_ITEM = ITEMS.registerSimpleBlockItem("research_laboratory", RESEARCH_LABORATORY);

    public static final DeferredBlock<Block> WEAPONS_FACTORY = BLOCKS.register("weapons_factory",
            () -> new WeaponsFactoryBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));
    public static final DeferredItem<BlockItem> WEAPONS_FACTORY_ITEM = ITEMS.registerSimpleBlockItem("weapons_factory", WEAPONS_FACTORY);

    public static final DeferredBlock<Block> VEHICLE_FACTORY = BLOCKS.register("vehicle_factory",
            () -> new VehicleFactoryBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));
    public static final DeferredItem<BlockItem> VEHICLE_FACTORY_ITEM = ITEMS.registerSimpleBlockItem("vehicle_factory", VEHICLE_FACTORY);

    /**
     * A bare Block with no subclass, so it gets only base block behaviour: no block entity, menu
     * or custom interaction.
     */
    public static final DeferredBlock<Block> AIRCRAFT_HANGAR = BLOCKS.register("aircraft_hangar",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(4.0f).explosionResistance(6.0f).requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> AIRCRAFT_HANGAR_ITEM = ITEMS.registerSimpleBlockItem("aircraft_hangar", AIRCRAFT_HANGAR);

    /**
     * IndustrialMachineBlock is shared with the power plant and is set up by its arguments: a
     * translatable display name, the block entity constructor, a supplier for the block entity
     * type and a server tick callback. The type is given as a supplier because block entity types
     * register after blocks, so calling get() while this block is built would fail. The tick
     * lambda casts the generic machine to OilRefineryBlockEntity, which relies on the factory
     * above creating that class for this block.
     */
    public static final DeferredBlock<Block> OIL_REFINERY = BLOCKS.register("oil_refinery",
            () -> new IndustrialMachineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(5.0f).explosionResistance(8.0f).requiresCorrectToolForDrops(),
                    Component.translatable("block.kingdoms.oil_refinery"),
                    OilRefineryBlockEntity::new,
                    () -> ModBlockEntities.OIL_REFINERY.get(),
                    (level, pos, state, machine) -> OilRefineryBlockEntity.serverTick(level, pos, state, (OilRefineryBlockEntity) machine)));
    public static final DeferredItem<BlockItem> OIL_REFINERY_ITEM = ITEMS.registerSimpleBlockItem("oil_refinery", OIL_REFINERY);

    /**
     * Light 8 is set for every state, placing it between the monument core (10) and the command
     * post (6).
     */
    public static final DeferredBlock<Block> RADAR_STATION = BLOCKS.register("radar_station",
            () -> new RadarStationBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(3.5f).explosionResistance(5.0f).requiresCorrectToolForDrops()
                    .lightLevel(state -> 8)));
    public static final DeferredItem<BlockItem> RADAR_STATION_ITEM = ITEMS.registerSimpleBlockItem("radar_station", RADAR_STATION);

    /**
     * Its resistance of 10 is the highest among the iron-based blocks in this file.
     */
    public static final DeferredBlock<Block> MISSILE_FACTORY = BLOCKS.register("missile_factory",
            () -> new MissileFactoryBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(5.0f).explosionResistance(10.0f).requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> MISSILE_FACTORY_ITEM = ITEMS.registerSimpleBlockItem("missile_factory", MISSILE_FACTORY);

    /**
     * Like the aircraft hangar, this is a plain Block with no custom behaviour.
     */
    public static final DeferredBlock<Block> SHIPYARD = BLOCKS.register("shipyard",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(4.5f).explosionResistance(7.0f).requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> SHIPYARD_ITEM = ITEMS.registerSimpleBlockItem("shipyard", SHIPYARD);

    /**
     * Same wiring as the oil refinery, but with the power plant's name, constructor, type holder
     * and tick method. At 12, its light level is the brightest in this file.
     */
    public static final DeferredBlock<Block> POWER_PLANT = BLOCKS.register("power_plant",
            () -> new IndustrialMachineBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                    .destroyTime(4.0f).explosionResistance(6.0f).requiresCorrectToolForDrops()
                    .lightLevel(state -> 12),
                    Component.translatable("block.kingdoms.power_plant"),
                    PowerPlantBlockEntity::new,
                    () -> ModBlockEntities.POWER_PLANT.get(),
                    (level, pos, state, machine) -> PowerPlantBlockEntity.serverTick(level, pos, state, (PowerPlantBlockEntity) machine)));
    public static final DeferredItem<BlockItem> POWER_PLANT_ITEM = ITEMS.registerSimpleBlockItem("power_plant", POWER_PLANT);

    /**
     * This is the only block based on the diamond block, and it has the largest overrides in the
     * file: hardness 8 and resistance 18.
     */
    public static final DeferredBlock<Block> MONUMENT_CORE = BLOCKS.register("monument_core",
            () -> new MonumentCoreBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_BLOCK)
                    .destroyTime(8.0f).explosionResistance(18.0f).requiresCorrectToolForDrops()
                    .lightLevel(state -> 10)));
    public static final DeferredItem<BlockItem> MONUMENT_CORE_ITEM = ITEMS.registerSimpleBlockItem("monument_core", MONUMENT_CORE);

    /**
     * Like the research laboratory and the factories above, this copies the iron block's
     * properties with no overrides.
     */
    public static final DeferredBlock<Block> RECYCLER = BLOCKS.register("recycler",
            () -> new RecyclerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));
    public static final DeferredItem<BlockItem> RECYCLER_ITEM = ITEMS.registerSimpleBlockItem("recycler", RECYCLER);
}
