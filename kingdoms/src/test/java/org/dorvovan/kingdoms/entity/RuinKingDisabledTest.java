/*
 * Writes a config that switches the boss off, then starts the game. It checks that the spawn egg
 * is refused and kept. It also checks that a boss made by the summon command stays harmless over
 * 200 ticks: no target, no damage, no HUD bar, no dialogue packet and no projectiles.
 */
package org.dorvovan.kingdoms.entity;

import static org.dorvovan.kingdoms.entity.Units.entity;
import static org.dorvovan.kingdoms.entity.Units.has;
import static org.dorvovan.kingdoms.entity.Units.id;
import static org.dorvovan.kingdoms.entity.Units.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ruinKingEnabled = false: the egg is refused and a boss already there stays passive. */
class RuinKingDisabledTest {
    @TempDir
    Path run;

    @Test
    void eggRefusedAndExistingBossStaysPassive() {
        // The config is written before Game.start, so the world starts with the boss disabled.
        Game.config(run, "ruinKingEnabled = false\n");
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice tp 0 64 0", "Alice hold ruin_king_spawn_egg", "Alice use 5 63 5", "entities", "Alice inv");
            // The refusal leaves the egg in slot 0.
            has(out, "[Alice action bar] The Ruin King is disabled in this world.", "Alice use 5, 63, 5: FAIL",
                    "Alice slot 0: 1 [Ruin King Spawn Egg]");
            // The entity listing has no ruin_king line, so the egg spawned nothing.
            assertFalse(out.contains("ruin_king"), out);
            // The summon command bypasses the egg check, giving a passive boss to observe.
            out = game.run("summon ruin_king 3 64 3", "tick 200", "entities", "Alice hud");
            RuinKingEntity boss = entity(id(out, "ruin_king"));
            assertNull(boss.getTarget());
            assertEquals(20.0F, player("Alice").getHealth());
            // The boss keeps full health and does not move from where it was summoned.
            has(out, "kingdoms:ruin_king at 3.0 64.0 3.0 health 600.0/600.0", "[Alice hud] nothing drawn");
            // Neither a dialogue packet nor either attack's projectile appeared in the output.
            assertFalse(out.contains("boss_dialogue") || out.contains("gaster_blaster") || out.contains("spectral_sword"), out);
        }
    }
}
