/*
 * Checks that a forward command post placed in an enemy province chunk passes through its
 * occupation states. Once its capture time runs out, it hands the chunk and the province's
 * occupation to the attacker and scores for it. war() builds the map and sends both players far
 * off, so nobody stands by the post until a test moves them; state() reads the post back. A second
 * test checks that capital chunks, chunks already taken and nations at peace refuse a transfer.
 */
package org.dorvovan.kingdoms.territory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.block.entity.ForwardCommandPostBlockEntity;
import org.dorvovan.kingdoms.block.entity.ForwardCommandPostBlockEntity.OccupationState;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationProvince;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class OccupationTest {
    static final String DIM = "minecraft:overworld";

    @TempDir
    Path run;

    /** Avalon's capital in chunk 3 (claims 0..6), Carthage's in chunk 10 (7..13) with a second province centred on chunk 7; at war. */
    Game war() {
        Game.config(run, "forwardPostCaptureSeconds = 10\n");
        Game game = Game.start(run, "Alice", "Carol");
        game.run("Alice /nation create Avalon", "Carol /nation create Carthage", "Alice place 56 64 8 command_center",
                "Carol place 168 64 8 command_center", "Carol place 120 64 8 command_center",
                "Alice /nation declare-war Carthage", "Alice tp 500 64 500", "Carol tp 500 64 520");
        return game;
    }

    /**
     * Reads the post at 122 64 8, in chunk 7, so call it only after that post is placed.
     */
    static OccupationState state() {
        return ((ForwardCommandPostBlockEntity) Launcher.server().overworld().getBlockEntity(new BlockPos(122, 64, 8)))
                .getOccupationState();
    }

    @Test
    void forwardPostCapturesTheChunkAndOccupiesTheProvince() {
        try (Game game = war()) {
            // The monument in chunk 7 is first captured for its owner Carthage, and one second (20
            // ticks) passes with Alice still far away.
            String out = game.run("Carol place 124 64 8 monument_core", "Carol use 124 64 8", "Alice place 122 64 8 forward_command_post", "tick 20");
            assertTrue(out.contains("[Carol action bar] Monument captured for Carthage."), out);
            assertEquals(OccupationState.IDLE, state());
            game.run("Alice tp 122 64 10", "tick 20");
            assertEquals(OccupationState.UNSUPPLIED, state());
            game.run("Carol tp 122 64 12", "tick 20");
            assertEquals(OccupationState.CONTESTED, state());
            // Capture starts only with Alice beside the post, Carol gone and energy stored in
            // Avalon's command center at 56 64 8.
            out = game.run("Carol tp 500 64 520", "energy 56 64 8 100000", "tick 20");
            assertEquals(OccupationState.CAPTURING, state());
            assertTrue(out.contains("[Carol] Avalon has begun occupying chunk 7, 0."), out);

            // These 180 ticks plus the 20 before make 200, which is 10 seconds at 20 ticks a
            // second, matching forwardPostCaptureSeconds. The occupation gives Avalon 10 points.
            out = game.run("tick 180", "Alice /nation war-status");
            assertEquals(OccupationState.OCCUPIED, state());
            assertTrue(out.contains("[Carol] Avalon has occupied chunk 7, 0 from Carthage.")
                    && out.contains("[Carol] [NATIONAL ALERT] PROVINCE 2 OCCUPIED") && out.contains("Score: 10 - 0"), out);
            assertEquals("avalon", NationManager.getNationOwnerOfChunk(DIM, 7, 0).orElse(""));
            assertEquals("avalon", NationManager.findProvince("carthage", DIM, 120, 8).map(NationProvince::getOccupyingNationId).orElse(""));

            // the monument in the taken chunk now falls to Avalon
            out = game.run("Alice use 124 64 8", "Alice /nation war-status");
            // Capturing the monument, now in Avalon's chunk, lifts the score from 10 to 35.
            assertTrue(out.contains("[Alice action bar] Monument captured for Avalon.") && out.contains("Score: 35 - 0"), out);

            // Carthage takes the chunk back: the post starts its capture over
            assertTrue(NationManager.transferClaimForOccupation("carthage", "avalon", DIM, 7, 0));
            game.run("tick 20");
            assertEquals(OccupationState.CAPTURING, state());
            assertEquals("carthage", NationManager.getNationOwnerOfChunk(DIM, 7, 0).orElse(""));

            // once Avalon holds it again and disbands, the province's centre goes back to Carthage
            game.run("tick 200");
            assertEquals("avalon", NationManager.getNationOwnerOfChunk(DIM, 7, 0).orElse(""));
            game.run("Alice /nation disband");
            assertEquals("carthage", NationManager.getNationOwnerOfChunk(DIM, 7, 0).orElse(""));
            // The "?" default tells a missing province apart from one whose occupier was cleared
            // to an empty string.
            assertEquals("", NationManager.findProvince("carthage", DIM, 120, 8).map(NationProvince::getOccupyingNationId).orElse("?"));
        }
    }

    @Test
    void capitalsAndNationsAtPeaceCannotBeOccupied() {
        try (Game game = war()) {
            // Chunk 10 is Carthage's capital, so it is refused. Chunk 8 transfers once, and a
            // repeat fails because Avalon already holds it.
            assertFalse(NationManager.transferClaimForOccupation("avalon", "carthage", DIM, 10, 0));
            assertTrue(NationManager.transferClaimForOccupation("avalon", "carthage", DIM, 8, 0));
            assertFalse(NationManager.transferClaimForOccupation("avalon", "carthage", DIM, 8, 0));
            game.run("Carol /nation surrender Avalon");
            // After the surrender there is no war, so Carthage cannot take Avalon's chunk 6
            // either.
            assertFalse(NationManager.transferClaimForOccupation("carthage", "avalon", DIM, 6, 0));
            assertEquals("carthage", NationManager.getNationOwnerOfChunk(DIM, 10, 0).orElse(""));
        }
    }
}
