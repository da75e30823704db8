/*
 * Checks that a monument generated with the loot chance set to zero still gets its core but no
 * cache chest, and that no cache file is written.
 */
package org.dorvovan.kingdoms.monument;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.dorvovan.kingdoms.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonumentNoLootTest {
    @TempDir
    Path run;

    @Test
    void generatedMonumentHasNoCacheWhenTheLootChanceIsZero() {
        // The config is written before Game.start so that the started game reads it.
        Game.config(run, "monumentLootChance = 0.0\n");
        try (Game game = Game.start(run, "--op", "Alice")) {
            String out = game.run("generate kingdoms:monument 0 0", "block 8 65 8", "block 6 64 6", "tick 20", "save");
            assertTrue(out.contains("8, 65, 8: kingdoms:monument_core") && out.contains("6, 64, 6: minecraft:air"), out);
        }
        assertFalse(Files.exists(run.resolve("world/data/kingdoms_monument_caches.dat")));
    }
}
