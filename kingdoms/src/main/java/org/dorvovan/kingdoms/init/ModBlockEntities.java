/*
 * Declares every block entity type of the kingdoms mod in one deferred register under the kingdoms
 * namespace. Each entry pairs a block entity constructor with the single block from ModBlocks that
 * may host it. The suppliers run only when the register fires its registration event, after blocks
 * are registered, which is why each one fetches its block with get() inside the lambda.
 * BLOCK_ENTITIES has to be attached to the mod event bus for any holder here to resolve.
 */
package org.dorvovan.kingdoms.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.ForwardCommandPostBlockEntity;
import org.dorvovan.kingdoms.block.entity.MonumentCoreBlockEntity;
import org.dorvovan.kingdoms.block.entity.NationFlagBlockEntity;
import org.dorvovan.kingdoms.block.entity.OilRefineryBlockEntity;
import org.dorvovan.kingdoms.block.entity.PowerPlantBlockEntity;
import org.dorvovan.kingdoms.block.entity.RadarStationBlockEntity;
import org.dorvovan.kingdoms.block.entity.RecyclerBlockEntity;
import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.block.entity.SchematicProjectorBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.factory.MissileFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.VehicleFactoryBlockEntity;
import org.dorvovan.kingdoms.factory.WeaponsFactoryBlockEntity;

public class ModBlockEntities {

    /**
     * Entries added here become registry ids of the form kingdoms:name, such as kingdoms:recycler.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "kingdoms");

    /**
     * The lambda delays ModBlocks.SCHEMATIC_PROJECTOR.get() until registration, because reading a
     * deferred block holder earlier fails.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SchematicProjectorBlockEntity>> SCHEMATIC_PROJECTOR = BLOCK_ENTITIES.register(
            "schematic_projector", () -> BlockEntityType.Builder.of(
                    SchematicProjectorBlockEntity::new, ModBlocks.SCHEMATIC_PROJECTOR.get()
            ).build(null));

    /**
     * Only the command center block can hold this type; placing the entity on another block is
     * rejected by the type's valid-block check.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CommandCenterBlockEntity>> COMMAND_CENTER = BLOCK_ENTITIES.register(
            "command_center", () -> BlockEntityType.Builder.of(
                    CommandCenterBlockEntity::new, ModBlocks.COMMAND_CENTER.get()
            ).build(null));

    /**
     * build(null) passes no data fixer type, so saved data for this entity gets no version
     * upgrades.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NationFlagBlockEntity>> NATION_FLAG = BLOCK_ENTITIES.register(
            "nation_flag", () -> BlockEntityType.Builder.of(
                    NationFlagBlockEntity::new, ModBlocks.NATION_FLAG.get()
            ).build(null));

    /**
     * The id string must match what saved worlds use, since renaming it would orphan existing
     * supply depot entities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SupplyDepotBlockEntity>> SUPPLY_DEPOT = BLOCK_ENTITIES.register(
            "supply_depot", () -> BlockEntityType.Builder.of(
                    SupplyDepotBlockEntity::new, ModBlocks.SUPPLY_DEPOT.get()
            ).build(null));

    /**
     * Holders like this one return the built type via get() only after registration has run.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarStationBlockEntity>> RADAR_STATION = BLOCK_ENTITIES.register(
            "radar_station", () -> BlockEntityType.Builder.of(
                    RadarStationBlockEntity::new, ModBlocks.RADAR_STATION.get()
            ).build(null));

    /**
     * Research laboratory type, tied to one block from ModBlocks in the same way as the others.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchLaboratoryBlockEntity>> RESEARCH_LABORATORY = BLOCK_ENTITIES.register(
            "research_laboratory", () -> BlockEntityType.Builder.of(
                    ResearchLaboratoryBlockEntity::new, ModBlocks.RESEARCH_LABORATORY.get()
            ).build(null));

    /**
     * The three factory entities come from the factory package, not block.entity, but register the
     * same way.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponsFactoryBlockEntity>> WEAPONS_FACTORY = BLOCK_ENTITIES.register(
            "weapons_factory", () -> BlockEntityType.Builder.of(
                    WeaponsFactoryBlockEntity::new, ModBlocks.WEAPONS_FACTORY.get()
            ).build(null));

    /**
     * Vehicle factory type bound to ModBlocks.VEHICLE_FACTORY.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VehicleFactoryBlockEntity>> VEHICLE_FACTORY = BLOCK_ENTITIES.register(
            "vehicle_factory", () -> BlockEntityType.Builder.of(
                    VehicleFactoryBlockEntity::new, ModBlocks.VEHICLE_FACTORY.get()
            ).build(null));

    /**
     * Missile factory type bound to ModBlocks.MISSILE_FACTORY.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MissileFactoryBlockEntity>> MISSILE_FACTORY = BLOCK_ENTITIES.register(
            "missile_factory", () -> BlockEntityType.Builder.of(
                    MissileFactoryBlockEntity::new, ModBlocks.MISSILE_FACTORY.get()
            ).build(null));

    /**
     * Recycler type; its block must be registered under ModBlocks.RECYCLER for get() to succeed.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RecyclerBlockEntity>> RECYCLER = BLOCK_ENTITIES.register(
            "recycler", () -> BlockEntityType.Builder.of(
                    RecyclerBlockEntity::new, ModBlocks.RECYCLER.get()
            ).build(null));

    /**
     * Oil refinery type bound to ModBlocks.OIL_REFINERY.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OilRefineryBlockEntity>> OIL_REFINERY = BLOCK_ENTITIES.register(
            "oil_refinery", () -> BlockEntityType.Builder.of(
                    OilRefineryBlockEntity::new, ModBlocks.OIL_REFINERY.get()
            ).build(null));

    /**
     * Power plant type bound to ModBlocks.POWER_PLANT.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerPlantBlockEntity>> POWER_PLANT = BLOCK_ENTITIES.register(
            "power_plant", () -> BlockEntityType.Builder.of(
                    PowerPlantBlockEntity::new, ModBlocks.POWER_PLANT.get()
            ).build(null));

    /**
     * Monument core type bound to ModBlocks.MONUMENT_CORE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonumentCoreBlockEntity>> MONUMENT_CORE = BLOCK_ENTITIES.register(
            "monument_core", () -> BlockEntityType.Builder.of(
                    MonumentCoreBlockEntity::new, ModBlocks.MONUMENT_CORE.get()
            ).build(null));

    /**
     * Same pattern as the entries above, with the builder call split across lines and build(null)
     * applied to the builder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForwardCommandPostBlockEntity>> FORWARD_COMMAND_POST =
            BLOCK_ENTITIES.register("forward_command_post", () -> BlockEntityType.Builder.of(
                            ForwardCommandPostBlockEntity::new, ModBlocks.FORWARD_COMMAND_POST.get())
                    .build(null));
}
