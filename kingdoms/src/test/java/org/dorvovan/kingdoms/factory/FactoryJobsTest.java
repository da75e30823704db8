/*
 * Runs the missile, weapons and vehicle factories through console lines and checks the printed
 * text. start turns off the integrity requirement, then runs NATION, so Alice's Iron Crown has a
 * charged Command Center before any factory is placed. Game.run returns the output of its lines,
 * and has asserts that the output contains the expected substrings: action bars, screen text and
 * the block data printed by "block x y z". FactoryRulesTest reuses NATION, has, said and player.
 */
package org.dorvovan.kingdoms.factory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.nation.NationManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
import standin.Log;

/** The factory jobs of the issue run through the console, with a nation, its Command Center and FE in its grid. */
class FactoryJobsTest {
    /**
     * The factories below sit near (2,64,2), so they are inside the claims and on a grid holding
     * 100000 FE.
     */
    static final String[] NATION = {"Alice /nation create \"Iron Crown\"", "Alice place 2 64 2 command_center",
            "energy 2 64 2 100000"};

    @TempDir
    Path run;

    static void has(String out, String... lines) {
        for (String line : lines) {
            // Each expected line only needs to appear somewhere in the output. The failure message
            // shows the whole output.
            assertTrue(out.contains(line), "missing <" + line + "> in:\n" + out);
        }
    }

    /** What the action printed (the game's lines go to this capture from then on). */
    static String said(Runnable action) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call swaps in a new stream, so the result holds only this action's lines, even when
        // two results are joined.
        Log.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        action.run();
        return out.toString(StandardCharsets.UTF_8);
    }

    static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    Game start() {
        // Must come before Game.start, so factories run without a built structure.
        Game.config(run, "factoriesRequireIntegrity = false\n");
        Game game = Game.start(run, "--op", "Alice", "Bob");
        game.run(NATION);
        return game;
    }

    @Test
    void missileFactoryOpensForItsNationAndBuildsMissilesOnceRocketryIsResearched() {
        try (Game game = start()) {
            String out = game.run("Alice place 5 64 5 missile_factory", "Bob use 5 64 5", "Alice /nation invite Bob",
                    "Bob /nation accept iron_crown", "Bob use 5 64 5", "Alice use 5 64 5",
                    "Alice slot 0 scrap 64", "Alice slot 1 tech_fragment 16", "tick 420", "Alice screen", "block 5 64 5");
            // As an outsider Bob sees the territory message. After joining as a recruit he is
            // refused for rank. Without rocketry, 420 ticks leave the materials untouched.
            has(out, "[Bob action bar] Territory protected by Iron Crown",
                    "[Bob action bar] Soldier rank or higher is required to operate national facilities.",
                    "[Alice screen open] Missile Factory Dashboard", "Waiting for materials or output space",
                    "{Slot:0,id:\"kingdoms:scrap\",count:64}");
            assertFalse(out.contains("radar_guided_missile"), out);
            NationManager.unlockResearch("iron_crown", "kingdoms:rocketry");
            // Once rocketry is unlocked, one missile uses 32 scrap and 8 fragments (64 → 32, 16 →
            // 8) and empties the queue.
            has(game.run("tick 30", "Alice screen", "tick 400", "block 5 64 5"), "MANUFACTURING IN PROGRESS",
                    "{Slot:0,id:\"kingdoms:scrap\",count:32},{Slot:1,id:\"kingdoms:tech_fragment\",count:8},"
                            + "{Slot:2,id:\"kingdoms:radar_guided_missile\",count:1}", "QueuedOrders:0");
            // Config is a static field that is shared across tests, so it is switched back off
            // right after the check.
            Config.factoriesRequireIntegrity = true;
            has(game.run("Alice click +", "tick 400", "Alice screen"), "Integrity too low for safe operation");
            Config.factoriesRequireIntegrity = false;
        }
    }

    @Test
    void weaponsAndVehicleFactoriesBuildTheirPrototypes() {
        try (Game game = start()) {
            // The block data gives the costs: the vehicle takes 64 - 44 = 20 scrap and 16 - 12 = 4
            // fragments, and the weapon takes 64 - 52 = 12 and 16 - 14 = 2.
            has(game.run("Alice place 5 64 5 weapons_factory", "Alice place 5 64 -3 vehicle_factory", "Alice use 5 64 -3",
                    "Alice slot 0 scrap 64", "Alice slot 1 tech_fragment 16", "Alice screen", "Alice key ESC",
                    "Alice use 5 64 5", "Alice slot 0 scrap 64", "Alice slot 1 tech_fragment 16", "Alice screen",
                    "tick 240", "block 5 64 5", "block 5 64 -3"),
                    "Kingdoms ... | [1 x Prototype Vehicle]", "20 Scrap + 4 Fragments",
                    "Kingdoms ... | [1 x Prototype Weapon]", "12 Scrap + 2 Fragments",
                    "{Slot:0,id:\"kingdoms:scrap\",count:52},{Slot:1,id:\"kingdoms:tech_fragment\",count:14},"
                            + "{Slot:2,id:\"kingdoms:prototype_weapon\",count:1}",
                    "{Slot:0,id:\"kingdoms:scrap\",count:44},{Slot:1,id:\"kingdoms:tech_fragment\",count:12},"
                            + "{Slot:2,id:\"kingdoms:prototype_vehicle\",count:1}");
        }
    }

    @Test
    void dashboardControlsAdjustTheQueueAndUpgradeTheTierThroughTheirPayloads() {
        try (Game game = start()) {
            // The queue starts at 1. Two + and one - make 2, then three - floor at 0. "click >"
            // with a single product changes nothing.
            String out = game.run("Alice place 5 64 5 weapons_factory", "Alice use 5 64 5", "Alice click >",
                    "Alice click +", "Alice click +", "Alice click -", "Alice screen", "Alice click -", "Alice click -",
                    "Alice click -", "Alice screen",
                    "Alice click UPGRADE FACILITY TIER", "Alice give tech_fragment 30", "Alice click UPGRADE FACILITY TIER",
                    "Alice click UPGRADE FACILITY TIER", "Alice give prototype_weapon", "Alice click UPGRADE FACILITY TIER",
                    "Alice click UPGRADE FACILITY TIER", "Alice screen", "Alice inv");
            // Mk II costs 8 fragments, and Mk III costs a prototype weapon plus 16 fragments,
            // since 30 - 8 - 16 = 6 remain.
            has(out, "> | - | Q 2 | +", "> | - | Q 0 | +", "[Alice] Upgrading needs 8 tech fragments.",
                    "[Alice] Factory upgraded to Mk II.", "[Alice] Upgrading needs a prototype weapon.",
                    "[Alice] Factory upgraded to Mk III.", "[Alice] This factory is already at its highest tier.",
                    "Powered rate: 2.5x  |  Fabrication: 4\n  MK3", "MAXIMUM FACTORY TIER", "Alice slot 0: 6 [Tech Fragment]");
        }
    }
}
