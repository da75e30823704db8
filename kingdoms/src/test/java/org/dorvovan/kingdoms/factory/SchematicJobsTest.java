/*
 * Drives the schematic projector and the build planner through console commands and checks the
 * text that their screens, tooltips and HUD print. The first test registers a small "Shipyard"
 * schematic. It loads the built-in research laboratory schematic into a projector, then swaps in
 * the Shipyard schematic and places and breaks blocks around the projector, checking the progress
 * and integrity counts after each tick batch. It then uses the planner repeatedly to cycle its
 * locked target through the schematics, checking block and material counts for Shipyard and Power
 * Plant. The second test compares rendered vertex counts before and after a distant projector gets
 * a schematic.
 */
package org.dorvovan.kingdoms.factory;

import static org.dorvovan.kingdoms.factory.FactoryJobsTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.schematic.BuildingSchematic;
import org.dorvovan.kingdoms.schematic.SchematicRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The schematic projector, StructureValidator and the build planner run through the console. */
class SchematicJobsTest {
    @TempDir
    Path run;

    @Test
    void projectorValidatesItsSchematicAndThePlannerShowsTargetAndProgress() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // like the built-in schematics, it floors the projector's own cell, which the projector itself fills
            SchematicRegistry.register(new BuildingSchematic(ResourceLocation.parse("kingdoms:shipyard"), "Shipyard", "Naval",
                    Map.of(BlockPos.ZERO, Blocks.QUARTZ_BLOCK.defaultBlockState(), new BlockPos(1, 0, 0),
                            Blocks.IRON_BLOCK.defaultBlockState(), new BlockPos(-1, 0, 0), Blocks.IRON_BLOCK.defaultBlockState(),
                            new BlockPos(0, 0, 1), Blocks.GLASS.defaultBlockState()),
                    Map.of(new BlockPos(1, 0, 0), "steel_frame")));
            // Against the laboratory schematic, the quartz at 4 64 3 and the dirt at 5 64 3 yield
            // 7 of 177 placed with one wrong block; 7/177 is about 3.95%, which the screen floors
            // to 3%.
            has(game.run("Alice place 3 64 3 schematic_projector", "Alice hold schematic_research_laboratory",
                    "Alice tooltip", "Alice use 3 64 3", "Alice place 4 64 3 quartz_block", "Alice place 5 64 3 dirt",
                    "tick 20", "Alice use 3 64 3", "Alice screen"),
                    "[Alice tooltip] Schematic: Research Laboratory / Schematic: Research Laboratory / Category: Tech"
                            + " / Blocks required: 178 / Right-click a Schematic Projector to load",
                    "[Alice action bar] Schematic loaded: Research Laboratory into Projector",
                    "3% COMPLETE\n  VALID | INTEGRITY\n  7 / 177 | 3%\n  IN PROGRESS\n  ⚠ 1 incorrect blocks");
            // The Shipyard footprint holds iron at x 2 and 4 and glass at z 4 around the
            // projector. With iron at 2 64 3 and quartz still at 4 64 3, the screen shows 1/3
            // (33%) and one wrong block. Replacing the quartz with iron and adding the glass gives
            // 3/3 and CONSTRUCTION COMPLETE.
            has(game.run("Alice slot 0 schematic_shipyard", "Alice place 2 64 3 iron_block", "tick 20", "Alice screen",
                    "Alice break 5 64 3", "Alice break 4 64 3", "Alice place 4 64 3 iron_block",
                    "Alice place 3 64 4 glass", "tick 20", "Alice screen", "Alice key ESC",
                    "Alice hold build_planner", "Alice tooltip", "Alice hud"),
                    "33% COMPLETE\n  VALID | INTEGRITY\n  1 / 3 | 33%\n  IN PROGRESS\n  ⚠ 1 incorrect blocks",
                    "100% COMPLETE\n  VALID | INTEGRITY\n  3 / 3 | 100%\n  CONSTRUCTION COMPLETE",
                    "[Alice tooltip] Build Planner / No target schematic selected.",
                    "No schematic locked.\n  Right-click air to choose one.\n  Projector: 4m ↖\n"
                            + "  Progress 100.0% | Integrity 100.0%\n  Placed 3/3 | Wrong 0");
            // Each use of the planner while looking at air moves to another target. The loop stops
            // as soon as the output mentions Shipyard, or after nine tries, and `out` keeps that
            // last output for the assertion below.
            String out = "";
            for (int i = 0; i < 9 && !out.contains("Shipyard"); i++) {
                out = game.run("Alice useitem");
            }
            // The planner counts all four schematic entries, including the projector's own cell,
            // whereas the projector screen counted 3. "Steel 1" comes from the single
            // "steel_frame" role at 1 0 0.
            has(out + game.run("Alice tooltip", "Alice hud", "Alice useitem", "Alice hud"),
                    "[Alice action bar] Build target: Shipyard (Naval)",
                    "[Alice tooltip] Build Planner / ◉ Locked Target: Shipyard / Category: Naval / Blocks required: 4"
                            + " / Materials: Steel 1 | Machine 0 | Foundation 0 | Conduit 0",
                    "Target: Shipyard\n  Category: Naval | Blocks: 4\n  Steel 1  Machine 0  Found 0  Cond 0\n  Projector: 4m",
                    "No active projector for this target nearby.");
            // the power plant keeps its four reactor furnaces and its core as machines
            for (int i = 0; i < 9 && !out.contains("Power Plant"); i++) {
                // `out` still holds the Shipyard output, not Power Plant, so the loop runs again
                // and cycles on until that target appears.
                out = game.run("Alice useitem");
            }
            has(game.run("Alice tooltip"), "Locked Target: Power Plant / Category: Energy / Blocks required: 345"
                    + " / Materials: Steel 40 | Machine 7 | Foundation 81 | Conduit 28");
        }
    }

    @Test
    void theHologramOfEveryProjectorInRangeIsDrawn() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The baseline frame is rendered from 0.5 64 0.5, with an empty projector 20 blocks
            // away at 20 64 0.
            String before = game.run("Alice place 20 64 0 schematic_projector", "Alice tp 0.5 64 0.5", "render");
            String after = game.run("Alice hold schematic_research_laboratory", "Alice use 20 64 0", "render");
            // Loading a schematic into that far projector must add more than 100 vertices, so its
            // hologram is drawn from that distance.
            assertTrue(vertices(after) > vertices(before) + 100, before + after);
        }
    }

    /**
     * In DOTALL mode the greedy leading `.*` makes the capture take the last "Rendered frame"
     * count in the output; without such a line, the whole text reaches `parseInt` and it throws
     * NumberFormatException.
     */
    private static int vertices(String out) {
        return Integer.parseInt(out.replaceAll("(?s).*Rendered frame: (\\d+) vertices.*", "$1"));
    }
}
