/*
 * Tests the supply grid, the power plant and depot fuel burning, the depot alerts, radar
 * detection, monument capture and the recycler on a running server that is driven by console
 * lines. Before every test the grid and radar ranges are set to 16 blocks. Most tests then call
 * start, which gives Alice an Iron Crown nation with a Command Center at the origin. The helpers
 * reach block entities and their NeoForge energy and item capabilities at y 64 in the overworld.
 * They only work while a Game is open. alerts reads the nation's alert list by key prefix, so
 * tests can check when alerts are raised and resolved.
 */
package org.dorvovan.kingdoms.facility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.block.entity.CommandCenterBlockEntity;
import org.dorvovan.kingdoms.block.entity.MonumentCoreBlockEntity;
import org.dorvovan.kingdoms.block.entity.PowerPlantBlockEntity;
import org.dorvovan.kingdoms.block.entity.RadarStationBlockEntity;
import org.dorvovan.kingdoms.block.entity.RecyclerBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.entity.TurretEntity;
import org.dorvovan.kingdoms.init.ModEntities;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.MonumentNetworkService;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.SupplyNetworkService;
import org.dorvovan.kingdoms.recipe.RecyclerRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The rules the facility jobs rest on, with short grid and radar ranges: supplyDepotGridRange 16, radarDetectionRange 16. */
class FacilityRulesTest {
    /**
     * Dimension id passed when the monument test claims and unclaims chunk 10,10.
     */
    static final String OVERWORLD = "minecraft:overworld";

    /**
     * JUnit gives each test a fresh directory, so no world or config carries over between tests.
     * Only the last test reuses it within one test, to restart on the saved world.
     */
    @TempDir
    Path run;

    @BeforeEach
    void config() {
        // Runs before each test body, so the config is in place before Game.start. A 16-block
        // reach puts positions such as (20,64,40) out of a depot's range at (20,64,20).
        Game.config(run, "supplyDepotGridRange = 16\nradarDetectionRange = 16\n");
    }

    /**
     * Only valid while a Game is running, because it asks the current server.
     */
    static ServerLevel level() {
        return Launcher.server().overworld();
    }

    /**
     * The cast is unchecked, so a wrong target type only fails where the caller assigns the
     * result.
     */
    static <T> T at(int x, int y, int z) {
        @SuppressWarnings("unchecked")
        T blockEntity = (T) level().getBlockEntity(new BlockPos(x, y, z));
        return blockEntity;
    }

    /**
     * Pushes FE for real (simulate false) through the block's energy capability with no side. It
     * returns what the buffer actually accepted, which can be less than fe.
     */
    static int energy(int x, int z, int fe) {
        return level().getCapability(Capabilities.EnergyStorage.BLOCK, new BlockPos(x, 64, z), null).receiveEnergy(fe, false);
    }

    /**
     * Always inserts into slot 0, and the remainder the handler refuses is dropped without notice.
     */
    static void insert(int x, int z, ItemStack stack) {
        level().getCapability(Capabilities.ItemHandler.BLOCK, new BlockPos(x, 64, z), null).insertItem(0, stack, false);
    }

    /**
     * Finds the player by name among those online.
     */
    static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    /**
     * With active false, resolved alerts are counted too, so comparing both counts shows whether
     * an alert was raised and later cleared. orElseThrow needs the Iron Crown nation to exist.
     */
    static long alerts(String key, boolean active) {
        return NationManager.getNation("iron_crown").orElseThrow().getNationalAlerts().stream()
                .filter(alert -> alert.deduplicationKey().startsWith(key) && (!active || alert.isActive())).count();
    }

    /**
     * Alice must be among the players, since she creates the nation and places the Command Center
     * that gives it claims and a grid source.
     */
    static Game start(Path run, String... players) {
        Game game = Game.start(run, players);
        game.run("Alice /nation create \"Iron Crown\"", "Alice place 0 64 0 command_center");
        return game;
    }

    @Test
    void gridDrawsFromTheNearestOwnDepotInRangeThenTheCommandCenterOnlyInsideOwnClaims() {
        try (Game game = start(run, "--op", "Alice", "Bob")) {
            game.run("Alice place 20 64 20 supply_depot", "Bob /nation create \"Red Banner\"");
            SupplyDepotBlockEntity depot = at(20, 64, 20);
            CommandCenterBlockEntity center = at(0, 64, 0);
            energy(20, 20, 1000);
            energy(0, 0, 1000);
            ServerLevel level = level();
            // The request is 10 blocks from the depot, inside the 16 range, so the depot pays:
            // 1000 - 300 = 700.
            assertEquals(300, SupplyNetworkService.requestPower(level, new BlockPos(20, 64, 30), 300));
            assertEquals(700, depot.getStoredEnergy());
            // Here the point is 20 blocks from the depot, past the range, so the depot stays at
            // 700 and the Command Center pays 1000 - 300 = 700.
            assertEquals(300, SupplyNetworkService.requestPower(level, new BlockPos(20, 64, 40), 300));
            assertEquals(700, depot.getStoredEnergy());
            assertEquals(700, center.getEnergyStorage().getEnergyStored());
            depot.setOwningNation("red_banner", "Red Banner");
            // With the depot owned by another nation, a request right beside it is paid by the
            // Command Center instead: 700 - 100 = 600.
            assertEquals(100, SupplyNetworkService.requestPower(level, new BlockPos(20, 64, 21), 100));
            assertEquals(600, center.getEnergyStorage().getEnergyStored());
            depot.setOwningNation("iron_crown", "Iron Crown");
            // The depot holds only 700, and the request returns 700 rather than 800. The center
            // still pays the next 200 (600 - 200 = 400), so this short draw was not topped up from
            // the center.
            assertEquals(700, SupplyNetworkService.requestPower(level, new BlockPos(20, 64, 21), 800));
            assertEquals(200, SupplyNetworkService.requestPower(level, new BlockPos(20, 64, 21), 200));
            assertEquals(400, center.getEnergyStorage().getEnergyStored());
            // Far outside the Command Center's claims, so nothing is drawn.
            assertEquals(0, SupplyNetworkService.requestPower(level, new BlockPos(200, 64, 200), 100));
            // Even when the nation is named, a point 120 blocks east gets no power.
            assertEquals(0, SupplyNetworkService.requestNationPower(level, new BlockPos(120, 64, 0), "iron_crown", 100));
            assertEquals(0, SupplyNetworkService.depositGeneratedPower(level, new BlockPos(200, 64, 200), 100));
            assertEquals(100, SupplyNetworkService.depositGeneratedPower(level, new BlockPos(30, 64, 30), 100));
        }
    }

    /**
     * The plant stands at (200,64,200), far from the nation's claims, and still burns.
     */
    @Test
    void powerPlantBurnsCoalAndFuelUntilFullAndDepotBurnsFuelOnlyWithRoom() {
        try (Game game = start(run, "--op", "Alice")) {
            game.run("Alice place 200 64 200 power_plant", "Alice place 5 64 0 supply_depot");
            PowerPlantBlockEntity plant = at(200, 64, 200);
            insert(200, 200, new ItemStack(Items.COAL));
            game.run("tick 200");
            // One coal over 200 ticks gives 8000 FE, written as 200 × 40.
            assertEquals(200 * 40, plant.getEnergyStored());
            insert(200, 200, new ItemStack(ModItems.REFINED_FUEL.get(), 3));
            game.run("tick 1800");
            // The plant stops at 100000, and one of the three fuels stays in slot 0, so burning
            // halts once the buffer is full.
            assertEquals(100_000, plant.getEnergyStored());
            assertEquals(1, plant.getItemHandler().getStackInSlot(0).getCount());
            SupplyDepotBlockEntity depot = at(5, 64, 0);
            insert(5, 0, new ItemStack(ModItems.REFINED_FUEL.get()));
            // The depot gets 20001 FE. After 20 ticks its one fuel is still unburnt.
            energy(5, 0, 20_001);
            game.run("tick 20");
            assertEquals(1, depot.getFuelStock());
            depot.withdrawGridEnergy(1);
            game.run("tick 20");
            // After 1 FE is withdrawn the fuel burns, and 20000 becomes 24000. A 4000 FE burn that
            // could not fit in the earlier 3999 of room matches these numbers.
            assertEquals(0, depot.getFuelStock());
            assertEquals(24_000, depot.getStoredEnergy());
        }
    }

    @Test
    void depotRaisesAndResolvesDisconnectedAndDepletedAlerts() {
        // Starts without a Command Center, so the first depot has nothing to connect to.
        try (Game game = Game.start(run, "--op", "Alice")) {
            game.run("Alice /nation create \"Iron Crown\"", "Alice place 5 64 0 supply_depot", "tick 20");
            assertEquals(1, alerts("depot_disconnected", true));
            assertEquals(0, alerts("depot_depleted", false));
            game.run("Alice place 0 64 0 command_center", "tick 20");
            assertEquals(0, alerts("depot_disconnected", true));
            // Placing the center resolves the disconnected alert, and the empty depot now raises a
            // depleted alert.
            assertEquals(1, alerts("depot_depleted", true));
            insert(5, 0, new ItemStack(ModItems.SCRAP.get()));
            game.run("tick 20");
            assertEquals(0, alerts("depot_depleted", true));
            game.run("Alice place 100 64 0 supply_depot", "tick 20", "Alice break 100 64 0");
            assertEquals(0, alerts("depot_disconnected", true));
            // The second depot, 100 blocks away, raises its own disconnected alert. Breaking it
            // resolves that alert, leaving two disconnected alerts and neither one active.
            assertEquals(2, alerts("depot_disconnected", false));
        }
    }

    @Test
    void radarCountsOnlyHostilesInsideTheClaimsWhenPoweredAndWaitsOutItsAlertCooldown() {
        try (Game game = start(run, "--op", "Alice", "Bob", "Carol", "Dave")) {
            // Bob has no nation, Carol leads Red Banner and Dave joins Iron Crown. All three stand
            // within 16 blocks of the radar.
            game.run("Alice place 60 64 10 radar_station", "Carol /nation create \"Red Banner\"", "Alice /nation invite Dave",
                    "Dave /nation accept iron_crown", "Bob tp 50 64 10", "Carol tp 52 64 10", "Dave tp 54 64 10", "tick 40");
            RadarStationBlockEntity radar = at(60, 64, 10);
            // The Command Center has no FE yet, so the radar stays off.
            assertFalse(radar.isOperational());
            NationManager.setDiplomacy("iron_crown", "red_banner", Nation.DiplomacyStatus.ALLIED);
            energy(0, 0, 100_000);
            game.run("tick 40");
            assertTrue(radar.isOperational());
            // After Red Banner becomes an ally and the grid is charged, only Bob counts: Carol is
            // allied and Dave is a member.
            assertEquals(1, radar.getHostileContacts());
            assertEquals("Bob", radar.getNearestContact());
            assertEquals(1, alerts("radar:", true));
            TurretEntity turret = ModEntities.TURRET.get().create(level());
            turret.setPos(56, 64, 10);
            turret.setOwner(player("Bob").getUUID());
            level().addFreshEntity(turret);
            // Bob moves to x 70, still within 16 blocks of the radar but no longer counted. Bob's
            // turret at x 56 becomes the one contact.
            game.run("Carol tp 200 64 200", "Dave tp 200 64 200", "Bob tp 70 64 10", "tick 40");
            assertEquals(1, radar.getHostileContacts());
            assertEquals("Enemy Turret", radar.getNearestContact());
            // The Bob alert has ended, and the turret alert is held back by the cooldown.
            assertEquals(0, alerts("radar:", true));
            game.run("tick 120");
            assertEquals(0, alerts("radar:", true));
            game.run("tick 40");
            // The turret alert appears only after 200 ticks in total, not after 160. Its key ends
            // with the turret's UUID.
            assertEquals(1, alerts("radar:" + turret.getUUID(), true));
        }
    }

    @Test
    void monumentIsCapturedOnlyByTheClaimingNationAndActiveOnlyOnAFullDraw() {
        try (Game game = start(run, "--op", "Alice", "Bob", "Carol")) {
            // The first core is inside the claims around the origin. The second, at (165,64,165),
            // is outside them.
            game.run("Alice place 20 64 20 monument_core", "Alice place 165 64 165 monument_core",
                    "Bob /nation create \"Red Banner\"");
            MonumentCoreBlockEntity core = at(20, 64, 20);
            MonumentCoreBlockEntity far = at(165, 64, 165);
            // Carol has no nation, Bob's nation does not claim the spot, and Alice's nation does
            // not claim the far core, so only Alice on the near core succeeds.
            assertFalse(core.capture(player("Carol")));
            assertFalse(core.capture(player("Bob")));
            assertFalse(far.capture(player("Alice")));
            assertTrue(core.capture(player("Alice")));
            energy(0, 0, 999);
            game.run("tick 20");
            // 999 FE is too little for the core to draw in full, so it stays inactive and gives no
            // radar bonus.
            assertFalse(core.isActive());
            assertEquals(0, MonumentNetworkService.getRadarRangeBonus(level(), new BlockPos(10, 64, 10), "iron_crown"));
            energy(0, 0, 5000);
            game.run("Bob tp 50 64 50", "Carol tp 200 64 200", "Alice place 10 64 10 radar_station", "tick 60");
            assertTrue(core.isActive());
            // With the core active, the radar gets 64 more blocks of range. That lets the radar at
            // (10,64,10) see Bob at (50,64,50), about 57 blocks away and beyond the base 16.
            assertEquals(64, MonumentNetworkService.getRadarRangeBonus(level(), new BlockPos(10, 64, 10), "iron_crown"));
            assertEquals(0, MonumentNetworkService.getRadarRangeBonus(level(), new BlockPos(10, 64, 10), "red_banner"));
            assertEquals("Bob", this.<RadarStationBlockEntity>at(10, 64, 10).getNearestContact());
            // Chunk 10,10 covers blocks 160 to 175 on x and z, so it contains the far core at 165.
            NationManager.claimChunkForCommandCenter("iron_crown", OVERWORLD, 10, 10);
            assertTrue(far.capture(player("Alice")));
            assertTrue(NationManager.declareWar("red_banner", "iron_crown"));
            NationManager.unclaimChunk("iron_crown", OVERWORLD, 10, 10);
            NationManager.claimChunkForCommandCenter("red_banner", OVERWORLD, 10, 10);
            // At war, and with the chunk moved to Red Banner, Bob takes the core, and the capture
            // scores 25 in the campaign.
            assertTrue(far.capture(player("Bob")));
            assertEquals("Red Banner", far.getControllingNationName());
            assertEquals(25, NationManager.getCampaign("red_banner", "iron_crown").orElseThrow().getScore("red_banner"));
        }
    }

    @Test
    void recyclerMakesOneScrapPerItemAndFragmentsByChanceForItsFe() {
        try (Game game = Game.start(run, "--op", "Alice")) {
            game.run("Alice place 5 64 5 recycler", "Alice place 8 64 8 recycler");
            RecyclerBlockEntity recycler = at(5, 64, 5);
            RecyclerBlockEntity starved = at(8, 64, 8);
            // Neither recycler is in a nation's claims. Both run only on the FE pushed into them
            // directly.
            recycler.setItem(0, new ItemStack(Items.COAL, 20));
            starved.setItem(0, new ItemStack(Items.COAL, 10));
            energy(5, 5, 10_000);
            energy(8, 8, 99);
            game.run("tick 4100");
            assertTrue(recycler.getItem(0).isEmpty());
            assertEquals(20, recycler.getItem(9).getCount());
            assertTrue(recycler.getItem(9).is(ModItems.SCRAP.get()));
            int fragments = recycler.getItem(10).getCount();
            // Fragments come by chance, so the check only bounds the count strictly between 0 and
            // 20 and prints it on failure.
            assertTrue(fragments > 0 && fragments < 20 && recycler.getItem(10).is(ModItems.TECH_FRAGMENT.get()), "" + fragments);
            // 10000 - 8000 = 2000 FE for 20 items, or 100 FE each.
            assertEquals(8000, recycler.getEnergyStored());
            assertEquals(10, starved.getItem(0).getCount());
            // With 99 FE, under the 100 one item costs, the starved recycler never starts.
            assertFalse(starved.isProcessing());
        }
    }

    @Test
    void aRecyclerRecipeHoldsForTheItemItFinishesAndAcrossARestart() {
        ResourceLocation id = ResourceLocation.parse("kingdoms:iron_block");
        // The list is built once so that both servers below install the same recipe: an iron block
        // gives 4 ingots over 40 ticks.
        List<RecipeHolder<?>> recipes = List.of(new RecipeHolder<>(id, new RecyclerRecipe(id, Ingredient.of(Blocks.IRON_BLOCK),
                new ItemStack(Items.IRON_INGOT, 4), List.of(), 1.0F, 40, 100)));
        try (Game game = Game.start(run, "--op", "Alice")) {
            // Installed before any tick, so the recycler finds the recipe when it checks its
            // input.
            level().getRecipeManager().replaceRecipes(recipes);
            game.run("Alice place 5 64 5 recycler");
            RecyclerBlockEntity recycler = at(5, 64, 5);
            recycler.setItem(0, new ItemStack(Blocks.IRON_BLOCK));
            energy(5, 5, 10_000);
            game.run("tick 20");
            // The input is swapped to stone halfway through the 40 ticks. The scrap output shows
            // that the item in the slot at finish decides the result.
            recycler.setItem(0, new ItemStack(Blocks.STONE));
            game.run("tick 30");
            assertTrue(recycler.getItem(9).is(ModItems.SCRAP.get()), "the stone it finished gives scrap, not ingots");
            recycler.setItem(0, new ItemStack(Blocks.IRON_BLOCK));
            // Saves and stops, so the next start reopens this world with the job partway done.
            game.run("tick 20", "save", "stop");
        }
        try (Game game = Game.start(run, "--op", "Alice")) {
            // Installed again on the new server before its first tick, so the resumed job has its
            // recipe.
            level().getRecipeManager().replaceRecipes(recipes);
            game.run("tick 20");
            RecyclerBlockEntity recycler = at(5, 64, 5);
            // The check searches output slots 9 to 17, because slot 9 already holds scrap. The
            // ingots can appear after only 20 more ticks only if the progress from before the stop
            // was kept.
            assertTrue(IntStream.range(9, 18).anyMatch(slot -> recycler.getItem(slot).is(Items.IRON_INGOT)
                    && recycler.getItem(slot).getCount() == 4), "the recipe's 40 ticks end after the restart");
        }
    }
}
