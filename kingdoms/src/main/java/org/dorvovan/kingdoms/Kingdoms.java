/*
 * Wires the mod into NeoForge at load time. The constructor attaches every deferred register and
 * the common config to the mod bus. It then adds mod-bus listeners for setup, entity attributes
 * and capabilities, and game-bus listeners (NeoForge.EVENT_BUS) for commands, server start and
 * stop, and the post-tick hook. Server start hands NationManager the overworld, and server
 * stopping hands it null. The nested Client class is loaded only on the physical client. It binds
 * screens, renderers and the boss dialogue overlay to the menu and entity types registered here.
 */
package org.dorvovan.kingdoms;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.dorvovan.kingdoms.client.BossDialogueOverlay;
import org.dorvovan.kingdoms.client.gui.FacilityControllerScreen;
import org.dorvovan.kingdoms.client.gui.IndustrialMachineScreen;
import org.dorvovan.kingdoms.client.gui.RecyclerScreen;
import org.dorvovan.kingdoms.client.gui.ResearchScreen;
import org.dorvovan.kingdoms.client.gui.SchematicProjectorScreen;
import org.dorvovan.kingdoms.client.gui.StrategicMapScreen;
import org.dorvovan.kingdoms.client.render.GasterBlasterRenderer;
import org.dorvovan.kingdoms.client.render.MilitaryNpcRenderer;
import org.dorvovan.kingdoms.client.render.RuinKingRenderer;
import org.dorvovan.kingdoms.client.render.SpectralSwordRenderer;
import org.dorvovan.kingdoms.client.render.TurretRenderer;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;
import org.dorvovan.kingdoms.init.ModBlockEntities;
import org.dorvovan.kingdoms.init.ModBlocks;
import org.dorvovan.kingdoms.init.ModEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.init.ModMenus;
import org.dorvovan.kingdoms.init.ModRecipes;
import org.dorvovan.kingdoms.init.ModStructures;
import org.dorvovan.kingdoms.integration.IntegrationManager;
import org.dorvovan.kingdoms.nation.NationCommands;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.recipe.CraftingEventHandler;
import org.dorvovan.kingdoms.research.ResearchRegistry;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;
import org.dorvovan.kingdoms.worldgen.MonumentCacheSavedData;
import org.dorvovan.kingdoms.worldgen.MonumentCommands;

@Mod("kingdoms")
public class Kingdoms {

    /**
     * The mod loader calls this constructor with the mod's own event bus. Deferred registers must
     * be attached here, before the registry events fire, or the .get() lookups used in the
     * listeners below would fail.
     */
    public Kingdoms(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModRecipes.RECIPE_TYPES.register(modBus);
        ModRecipes.RECIPE_SERIALIZERS.register(modBus);
        ModStructures.STRUCTURE_TYPES.register(modBus);
        ModStructures.PIECE_TYPES.register(modBus);
        // A COMMON config spec is loaded on both the client and a dedicated server, not on only
        // one side.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Common setup runs after the registries are filled, so the registries named here can be
        // read. Integrations are initialized first, then the research defaults, the schematic
        // defaults and the crafting handler, always in that order.
        modBus.addListener(FMLCommonSetupEvent.class, event -> {
            IntegrationManager.initializeAll();
            ResearchRegistry.registerDefaults();
            SchematicRegistry.registerDefaults();
            CraftingEventHandler.register();
        });
        // Attribute creation and capability registration fire on the mod bus, so they are hooked
        // on modBus rather than on NeoForge.EVENT_BUS.
        modBus.addListener(EntityAttributeCreationEvent.class, Kingdoms::registerAttributes);
        modBus.addListener(RegisterCapabilitiesEvent.class, Kingdoms::registerCapabilities);
        // RegisterCommandsEvent fires each time the server builds its command dispatcher, so both
        // command trees are added again on every build.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> {
            NationCommands.register(event.getDispatcher());
            MonumentCommands.register(event.getDispatcher());
        });
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> NationManager.init(event.getServer().overworld()));
        // Stopping calls init with null in place of the overworld that was given on start. A later
        // server start in the same process calls init again with the new overworld.
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> NationManager.init(null));
        // The Post phase runs once per server tick after the levels have ticked.
        // MonumentCacheSavedData.tick receives the whole server rather than a single level.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> MonumentCacheSavedData.tick(event.getServer()));
    }

    /**
     * Only MILITARY_NPC, TURRET and RUIN_KING get attribute sets, each built from its entity
     * class's createAttributes builder. GASTER_BLASTER and SPECTRAL_SWORD get renderers below but
     * no entry here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.MILITARY_NPC.get(), MilitaryNpcEntity.createAttributes().build());
        event.put(ModEntities.TURRET.get(), TurretEntity.createAttributes().build());
        event.put(ModEntities.RUIN_KING.get(), RuinKingEntity.createAttributes().build());
    }

    /**
     * Exposes the energy storage of nine block entity types through NeoForge capabilities, and an
     * item handler for seven of them. COMMAND_CENTER and RECYCLER expose energy only. Most
     * providers ignore the side argument. The research laboratory is the exception: its
     * getItemHandler is passed the queried side.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.COMMAND_CENTER.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.RECYCLER.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.RESEARCH_LABORATORY.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.RESEARCH_LABORATORY.get(), (be, side) -> be.getItemHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.SUPPLY_DEPOT.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.SUPPLY_DEPOT.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.WEAPONS_FACTORY.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.WEAPONS_FACTORY.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.VEHICLE_FACTORY.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.VEHICLE_FACTORY.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.MISSILE_FACTORY.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.MISSILE_FACTORY.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.OIL_REFINERY.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.OIL_REFINERY.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.POWER_PLANT.get(), (be, side) -> be.getEnergyStorage());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.POWER_PLANT.get(), (be, side) -> be.getItemHandler());
    }

    /**
     * This class is subscribed on the mod bus and only for Dist.CLIENT, so the screen and renderer
     * classes it names are never loaded on a dedicated server.
     */
    @EventBusSubscriber(modid = "kingdoms", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Client {

        /**
         * Maps each menu type to the screen constructor used when the server opens that menu. A
         * menu type left out here would have no screen to show on the client.
         */
        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            event.register(ModMenus.RESEARCH_MENU.get(), ResearchScreen::new);
            event.register(ModMenus.FACILITY_CONTROLLER_MENU.get(), FacilityControllerScreen::new);
            event.register(ModMenus.RECYCLER_MENU.get(), RecyclerScreen::new);
            event.register(ModMenus.SCHEMATIC_PROJECTOR_MENU.get(), SchematicProjectorScreen::new);
            event.register(ModMenus.INDUSTRIAL_MACHINE_MENU.get(), IndustrialMachineScreen::new);
            event.register(ModMenus.STRATEGIC_MAP_MENU.get(), StrategicMapScreen::new);
        }

        /**
         * All five entity types referenced in this file get a renderer here, including the two
         * that receive no attributes above.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.MILITARY_NPC.get(), MilitaryNpcRenderer::new);
            event.registerEntityRenderer(ModEntities.TURRET.get(), TurretRenderer::new);
            event.registerEntityRenderer(ModEntities.RUIN_KING.get(), RuinKingRenderer::new);
            event.registerEntityRenderer(ModEntities.GASTER_BLASTER.get(), GasterBlasterRenderer::new);
            event.registerEntityRenderer(ModEntities.SPECTRAL_SWORD.get(), SpectralSwordRenderer::new);
        }

        /**
         * BossDialogueOverlay receives the event directly and registers its own HUD layer.
         */
        @SubscribeEvent
        public static void registerGuiLayers(RegisterGuiLayersEvent event) {
            BossDialogueOverlay.registerLayer(event);
        }
    }
}
