/*
 * Drives a research laboratory end to end through console commands, where each `game.run` returns
 * the console output of its batch. Before any research, crafting the turret kit is refused and its
 * tooltip shows it as locked. Unlock clicks are refused until materials and power are in place. A
 * later click starts research that completes once the lab is powered and ticked, after which the
 * kit can be crafted. Later batches reuse the lab state that earlier ones left: they switch and
 * scroll tabs, and a last batch shows that disbanding the nation blocks research.
 */
package org.dorvovan.kingdoms.factory;

import static org.dorvovan.kingdoms.factory.FactoryJobsTest.has;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.dorvovan.kingdoms.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The research laboratory, its screen and the research-gated crafting run through the console. */
class ResearchJobsTest {
    @TempDir
    Path run;

    @Test
    void labResearchesAnUnlockedNodeAndGatesCraftingUntilThen() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Of the 20000 FE offered, only 10000 is pushed into the lab, as the expected "Pushed
            // 10000 FE" line shows; the second UNLOCK click comes after Alice moves to 20 64 20.
            String out = game.run("Alice /nation create \"Iron Crown\"", "Alice place 3 64 3 research_laboratory",
                    "Alice craft turret_deployment_kit", "Alice hold turret_deployment_kit", "Alice tooltip",
                    "Alice use 3 64 3", "Alice screen", "Alice click UNLOCK", "Alice slot 0 scrap 64",
                    "Alice slot 1 tech_fragment 16", "energy 3 64 3 20000", "Alice tp 20 64 20", "Alice click UNLOCK",
                    "Alice tp 0 64 0");
            has(out, "[Alice action bar] Your nation must research Basic Ballistics first.\nAlice crafted nothing",
                    "[Alice tooltip] Turret Deployment Kit / Research locked / Unlock this in your nation's Research Laboratory.",
                    "WEAPONS  //  RESEARCH PROJECTS\n  Basic Ballistics\n  S: 50  |  F: 2\n  Time: 1m | AVAILABLE\n  UNLOCK",
                    "[Alice action bar] Research requires the listed materials in this lab and a powered national laboratory.",
                    "Pushed 10000 FE into 3, 64, 3");
            // Neither UNLOCK click in the first batch may start research, even though slots and
            // energy are filled before the second one.
            assertFalse(out.contains("Research started"), out);
            // Both slots started at 64 scrap and 16 fragments, and the node costs S: 50 and F: 2,
            // so 64−50 and 16−2 both leave the Amount of 14 the final dump must show. One dump
            // must show progress 991 of the 1200 maximum with IsResearching false, and the extra
            // 5000 FE plus 300 ticks carry the research to LEARNED.
            has(game.run("Alice click UNLOCK", "tick 1000", "block 3 64 3", "energy 3 64 3 5000", "tick 300",
                    "Alice screen", "Alice /nation info", "block 3 64 3", "Alice craft turret_deployment_kit"),
                    "[Alice] Research started: Basic Ballistics.", "ResearchProgress:991,MaxResearchProgress:1200,IsResearching:0b",
                    "Time: 1m | UNLOCKED\n  LEARNED", "Unlocked Techs: 1", "Amount:14L}", "Alice crafted 1 [Turret Deployment Kit]");
            // Escape closes the screen so the lab can be reopened; on the AE2 tab the node is
            // LOCKED, and clicking UNLOCK there must not produce any action-bar message.
            out = game.run("Alice key ESC", "Alice use 3 64 3", "Alice click AE2", "Alice screen", "Alice click UNLOCK");
            has(out, "AE2 | AE2Wireless | AEInfinityBooster | AdvancedAE\n", "Crystal Synthesis", "LOCKED");
            assertFalse(out.contains("action bar"), out);
            // four tabs are drawn: the wheel over them brings the fifth in, gliding there over the frames each screen line draws
            has(game.run("Alice scroll 200,-33 -3", "Alice screen", "Alice screen", "Alice click Aviation", "Alice screen"),
                    "AdvancedAE | Aviation\n", "AVIATION  //  RESEARCH PROJECTS");
            // After disbanding, the same click is refused because Alice no longer belongs to a
            // nation.
            has(game.run("Alice /nation disband", "Alice key ESC", "Alice use 3 64 3", "Alice click UNLOCK"),
                    "[Alice action bar] You must belong to a nation to research.");
        }
    }
}
