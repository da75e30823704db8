/*
 * Checks that with protectTerritory off, the outsider Dave can hit, break and place inside
 * Avalon's claim and can break Carthage's capital center. No alert or protection message appears.
 */
package org.dorvovan.kingdoms.territory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.dorvovan.kingdoms.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnprotectedTerritoryTest {
    @TempDir
    Path run;

    @Test
    void withProtectTerritoryOffNothingIsCancelled() {
        // The config is written before the nations start, so they come up with protection off.
        Game.config(run, "protectTerritory = false\n");
        try (Game game = TerritoryTest.twoNations(run)) {
            String out = game.run("Dave hit 9 63 9", "Dave break 9 63 9", "Dave place 9 63 9 stone", "Dave break 168 64 8");
            assertTrue(out.contains("Dave hit 9, 63, 9: digging") && out.contains("Dave break 9, 63, 9: broken")
                    && out.contains("Dave place stone at 9, 63, 9: CONSUME") && out.contains("Dave break 168, 64, 8: broken"), out);
            assertFalse(out.contains("NATIONAL ALERT") || out.contains("Territory protected"), out);
        }
    }
}
