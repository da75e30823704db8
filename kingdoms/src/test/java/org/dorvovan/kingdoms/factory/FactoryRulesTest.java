/*
 * Tests the conditions a factory needs to produce, the queue bounds, the refusals of an upgrade
 * and StructureValidator's counts. Each start turns off the integrity requirement, runs
 * FactoryJobsTest.NATION and then its own lines, so factories are placed inside Iron Crown's
 * claims. Payload handlers are called directly with a supplier for the sending player, always
 * aimed at FACTORY. Their output is captured with said.
 */
package org.dorvovan.kingdoms.factory;

import static org.dorvovan.kingdoms.factory.FactoryJobsTest.has;
import static org.dorvovan.kingdoms.factory.FactoryJobsTest.player;
import static org.dorvovan.kingdoms.factory.FactoryJobsTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.network.C2SAdjustFactoryQueuePayload;
import org.dorvovan.kingdoms.network.C2SUpgradeFactoryPayload;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
/** The factories' production conditions, their upgrade and queue rules, and StructureValidator's counts. */
class FactoryRulesTest {
    /**
     * Tests place their first factory here, because upgrade and the queue payload always target
     * this position.
     */
    static final BlockPos FACTORY = new BlockPos(5, 64, 5);

    @TempDir
    Path run;

    Game start(String... lines) {
        Game.config(run, "factoriesRequireIntegrity = false\n");
        Game game = Game.start(run, "--op", "Alice", "Bob");
        game.run(FactoryJobsTest.NATION);
        // Runs after NATION, so any factory placed here is already in claimed, powered territory.
        game.run(lines);
        return game;
    }

    static <T> T at(BlockPos pos) {
        @SuppressWarnings("unchecked")
        T blockEntity = (T) Launcher.server().overworld().getBlockEntity(pos);
        return blockEntity;
    }

    static void upgrade(String player) {
        // Calls the server-side handler directly, without a network round trip.
        C2SUpgradeFactoryPayload.handle(new C2SUpgradeFactoryPayload(FACTORY), () -> player(player));
    }

    /**
     * Scrap always goes to slot 0 and fragments to slot 1. Any remainder is ignored.
     */
    static void load(BaseFactoryBlockEntity factory, int scrap, int fragments) {
        IItemHandler handler = factory.getItemHandler();
        handler.insertItem(0, new ItemStack(ModItems.SCRAP.get(), scrap), false);
        handler.insertItem(1, new ItemStack(ModItems.TECH_FRAGMENT.get(), fragments), false);
    }

    @Test
    void missilesNeedRocketryTheirFullCostsAQueuedOrderAndPower() {
        try (Game game = start("Alice place 5 64 5 missile_factory", "Alice place 100 64 100 weapons_factory")) {
            MissileFactoryBlockEntity missiles = at(FACTORY);
            load(missiles, 31, 8);
            game.run("tick 40");
            assertTrue(missiles.getStoredEnergy() > 0);
            // The factory draws FE from the grid, yet it does not run without rocketry.
            assertFalse(missiles.isOperational());
            NationManager.unlockResearch("iron_crown", "kingdoms:rocketry");
            game.run("tick");
            assertFalse(missiles.isOperational());
            load(missiles, 1, 0);
            game.run("tick");
            assertTrue(missiles.isOperational());
            // The queue drops from 1 to 0, and that alone stops production.
            missiles.adjustQueuedOrders(-1);
            game.run("tick");
            assertFalse(missiles.isOperational());

            WeaponsFactoryBlockEntity unclaimed = at(new BlockPos(100, 64, 100));
            load(unclaimed, 12, 2);
            game.run("tick 40");
            assertEquals(0, unclaimed.getStoredEnergy());
            assertFalse(unclaimed.isOperational());
            game.run("energy 100 64 100 1000", "tick");
            assertTrue(unclaimed.isOperational());
        }
    }

    @Test
    void queueStaysWithinZeroAndSixtyFourAndASingleProductDoesNotCycle() {
        try (Game game = start("Alice place 5 64 5 weapons_factory")) {
            WeaponsFactoryBlockEntity factory = at(FACTORY);
            for (int i = 0; i < 70; i++) {
                // 70 × 5 = 350, held at 64.
                factory.adjustQueuedOrders(5);
            }
            assertEquals(64, factory.getQueuedOrders());
            factory.adjustQueuedOrders(0);
            assertEquals(64, factory.getQueuedOrders());
            for (int i = 0; i < 70; i++) {
                factory.adjustQueuedOrders(-1);
            }
            assertEquals(0, factory.getQueuedOrders());
            factory.cycleProductionSelection(1);
            // With one product, cycling stays on selection 0.
            assertEquals(0, factory.getProductionSelection());
            assertEquals(1, factory.getProductCount());
            // a recruit's payload leaves the queue alone
            game.run("Alice /nation invite Bob", "Bob /nation accept iron_crown");
            C2SAdjustFactoryQueuePayload.handle(new C2SAdjustFactoryQueuePayload(FACTORY, 1), () -> player("Bob"));
            assertEquals(0, factory.getQueuedOrders());
        }
    }

    @Test
    void upgradeIsRefusedAbroadBelowSoldierOutOfReachAndUnderEightyIntegrity() {
        try (Game game = start("Alice place 5 64 5 weapons_factory", "Alice give tech_fragment 30")) {
            has(said(() -> upgrade("Bob")), "[Bob action bar] You cannot upgrade another nation's facility.");
            game.run("Alice /nation invite Bob", "Bob /nation accept iron_crown");
            has(said(() -> upgrade("Bob")), "[Bob action bar] Soldier rank or higher is required to manage factories.");
            game.run("Alice tp 20 64 20");
            // Alice at (20,64,20) is about 21 blocks from the factory.
            has(said(() -> upgrade("Alice")), "[Alice action bar] You are too far from the factory.");
            game.run("Alice tp 0 64 0");
            Config.factoriesRequireIntegrity = true;
            // Turns on the integrity requirement for 200 ticks, long enough for the bare factory's
            // integrity to be measured below 80.
            game.run("tick 200");
            Config.factoriesRequireIntegrity = false;
            WeaponsFactoryBlockEntity factory = at(FACTORY);
            assertTrue(factory.getStructuralIntegrity() < 80f, "integrity " + factory.getStructuralIntegrity());
            // Both captures are checked together. The 30 fragments still in the inventory show
            // that a refused upgrade takes nothing.
            has(said(() -> upgrade("Alice")) + said(() -> game.run("Alice inv")),
                    "[Alice] The factory needs at least 80% structural integrity to upgrade.", "30 [Tech Fragment]");
            assertEquals(FactoryTier.MK1, factory.getTier());
        }
    }

    @Test
    void validatorCountsValidIncorrectAndMissingBlocks() {
        try (Game game = start()) {
            ServerLevel level = Launcher.server().overworld();
            BlockPos origin = new BlockPos(20, 70, 20);
            BlockState stone = Blocks.STONE.defaultBlockState();
            // Four required blocks: stone east, west and south of the origin, and air above it.
            BuildingSchematic schematic = new BuildingSchematic(ResourceLocation.parse("kingdoms:test"), "Test", "Test",
                    Map.of(new BlockPos(1, 0, 0), stone, new BlockPos(-1, 0, 0), stone, new BlockPos(0, 0, 1), stone,
                            new BlockPos(0, 1, 0), Blocks.AIR.defaultBlockState()), Map.of());
            // Flag 3 updates neighbours and notifies clients. East matches the schematic, and west
            // gets dirt, so it counts as incorrect.
            level.setBlock(origin.east(), stone, 3);
            level.setBlock(origin.west(), Blocks.DIRT.defaultBlockState(), 3);
            StructureValidator.ValidationResult result = StructureValidator.validate(level, origin, schematic);
            // Valid are east and the air above, and south is missing, so 2 of 4 gives 50%
            // completion and 50% integrity.
            assertEquals(List.of(2, 1, 4, 50f, 50f, List.of(origin.south()), List.of(origin.west())), List.of(result.validCount(),
                    result.incorrectCount(), result.totalRequired(), result.completionPercentage(),
                    result.integrityPercentage(), result.missingPositions(), result.incorrectPositions()));
            // A null schematic counts as fully built.
            result = StructureValidator.validate(level, origin, null);
            assertEquals(List.of(100f, 100f), List.of(result.completionPercentage(), result.integrityPercentage()));
        }
    }
}
