/*
 * Drives one war between two nations in which each command center claims only its own chunk and
 * the victory score is 10, then checks when Avalon may take Carthage's capital. One test plays it
 * out. A blast and a hand break spare the capital while Avalon's score is low. After a scoring
 * break, a radar-guided missile removes the capital block and ends the war with Avalon as winner.
 * The other test calls NationManager's score methods directly to find the threshold and its
 * direction.
 */
package org.dorvovan.kingdoms.territory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.nation.NationManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class CapitalSiegeTest {
    @TempDir
    Path run;

    /** Each Command Center claims its own chunk only: Avalon's capital chunk 0 borders Carthage's capital chunk 1; at war. */
    Game war() {
        // The config is written before Game.start so the game starts with it. With radius 0, x 2
        // lies in chunk 0 and x 16 and 24 in chunk 1 (blocks 16..31), so the power plant sits in
        // Carthage's capital chunk.
        Game.config(run, "commandCenterTerritoryRadius = 0\nwarVictoryScore = 10\n");
        Game game = Game.start(run, "Alice", "Carol");
        game.run("Alice /nation create Avalon", "Carol /nation create Carthage", "Alice place 2 64 8 command_center",
                "Carol place 16 64 8 command_center", "Carol place 24 64 8 power_plant", "Alice /nation declare-war Carthage");
        return game;
    }

    @Test
    void radarGuidedMissilePastTheThresholdTakesTheCapital() {
        try (Game game = war()) {
            ServerLevel level = Launcher.server().overworld();
            // below the threshold Alice's blast spares the capital, her break is refused
            level.explode(Launcher.server().getPlayerList().getPlayerByName("Alice"), 17.5, 66, 8.5, 3.5F, false, Level.ExplosionInteraction.BLOCK);
            assertTrue(game.run("Alice break 16 64 8").contains("refused"));
            assertFalse(level.getBlockState(new BlockPos(16, 64, 8)).isAir());

            // The radar goes into Avalon's chunk 0 and Alice's center at 2 64 8 is charged.
            // Breaking the power plant is the step meant to reach score 10. Carol at x 14 stands
            // in Avalon's chunk, east of its center, for the 40 ticks the radar gets.
            String out = game.run("Alice place 4 64 8 radar_station", "energy 2 64 8 100000", "Alice break 24 64 8",
                    "Carol tp 14 64 8", "tick 40", "Alice hold radar_guided_missile", "Alice useitem", "block 16 64 8",
                    "Alice /nation war-status", "Alice /nation declare-war Carthage");
            assertTrue(out.contains("[Alice] [NATIONAL ALERT] CAPITAL PERIMETER BREACH - Carol tracked EAST"), out);
            assertTrue(out.contains("[Carol] [NATIONAL ALERT] CAPITAL UNDER MISSILE ATTACK"), out);
            assertTrue(out.contains("[Carol] The war between Avalon and Carthage is over: Avalon has taken the capital."), out);
            assertTrue(out.contains("Alice use item: CONSUME") && out.contains("16, 64, 8: minecraft:air"), out);
            assertTrue(out.contains("[Alice] Your nation has no active war campaign.")
                    && out.contains("[Alice] Failed to declare war."), out);
            // The campaign stays readable after the war ends and keeps its winner.
            assertEquals("avalon", NationManager.getCampaign("avalon", "carthage").orElseThrow().getWinner());
        }
    }

    @Test
    void theCapitalOpensAtTheVictoryScoreOfAnActiveWar() {
        try (Game game = war()) {
            // 9 stays below the victory score of 10, so neither a siege nor a capital victory is
            // allowed.
            NationManager.recordWarScore("avalon", "carthage", 9);
            assertFalse(NationManager.canSiegeCapital("avalon", "carthage"));
            assertFalse(NationManager.resolveCapitalVictory("avalon", "carthage"));
            // Scores add up: 9 + 1 = 10 reaches the threshold, but only on Avalon's side.
            NationManager.recordWarScore("avalon", "carthage", 1);
            assertTrue(NationManager.canSiegeCapital("avalon", "carthage"));
            assertFalse(NationManager.canSiegeCapital("carthage", "avalon"));
            // With the war ended by surrender, the siege closes again and more score is refused.
            game.run("Carol /nation surrender Avalon");
            assertFalse(NationManager.canSiegeCapital("avalon", "carthage"));
            assertFalse(NationManager.recordWarScore("avalon", "carthage", 5));
        }
    }
}
