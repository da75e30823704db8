/*
 * Exercises the Ruin King in a running game: spawning from the egg, target choice, the boss bar,
 * attacks, timed dialogue, phase changes and death. Phase changes are forced by setting health
 * just above a threshold and letting one player attack once. The console's network lines track
 * which players receive dialogue packets, and HUD output shows the bar's title, percentage and
 * colour. The last test calls BossPhase.fromHealth directly at its boundaries.
 */
package org.dorvovan.kingdoms.entity;

import static org.dorvovan.kingdoms.entity.Units.count;
import static org.dorvovan.kingdoms.entity.Units.entity;
import static org.dorvovan.kingdoms.entity.Units.has;
import static org.dorvovan.kingdoms.entity.Units.id;
import static org.dorvovan.kingdoms.entity.Units.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.entity.boss.BossPhase;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Ruin King in the game: its egg, target, boss bar, attacks, dialogue, phases and death. */
class RuinKingTest {
    @TempDir
    Path run;

    @Test
    void spawnEggSummonsTheBossThatTargetsTheNearestPlayerShowsItsBarAndAttacks() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The second player is 100 blocks away, so the first player is the nearest.
            game.run("Alice creative", "Bob creative", "Bob tp 100 64 0", "Alice hold ruin_king_spawn_egg");
            // One tick lets the boss pick its target and show its bar.
            String out = game.run("Alice use 5 63 5", "entities", "tick 1", "Alice hud");
            has(out, "Alice use 5, 63, 5: CONSUME", "kingdoms:ruin_king at 5.5 64.0 5.5 health 600.0/600.0",
                    "  The Ruin King\n  [boss bar 100% yellow]");
            RuinKingEntity boss = entity(id(out, "ruin_king"));
            assertSame(player("Alice"), boss.getTarget());
            // The distant player is not added to the boss bar.
            assertFalse(boss.getBossEvent().getPlayers().contains(player("Bob")));
            StringBuilder seen = new StringBuilder();
            // Forty rounds of 50 ticks give 2000 ticks of listings. Each attack type only needs to
            // appear once anywhere in them.
            for (int i = 0; i < 40; i++) {
                seen.append(game.run("tick 50", "entities"));
            }
            has(seen.toString(), "kingdoms:spectral_sword at", "kingdoms:gaster_blaster at");
        }
    }

    @Test
    void dialogueReachesThePlayersWithin32BlocksEvery13To18Seconds() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The first player is 100 blocks away, beyond the 32-block reach; the second stands
            // near the boss.
            game.run("Alice creative", "Bob creative", "Alice tp 100 64 0", "Bob tp 0 64 0", "summon ruin_king 3 64 3");
            List<Integer> said = new ArrayList<>();
            // Each iteration advances exactly one tick and records when the near player receives a
            // dialogue packet.
            for (int tick = 1; tick <= 800; tick++) {
                // the boss's hits throw Bob away from it; he keeps his place within its 32 blocks
                if (game.run("Bob tp 0 64 0", "tick 1").contains("[network] kingdoms:boss_dialogue sent to Bob")) {
                    said.add(tick);
                }
            }
            // The first line comes on tick 81.
            assertEquals(81, said.get(0), said.toString());
            for (int i = 1; i < said.size(); i++) {
                int gap = said.get(i) - said.get(i - 1);
                // At 20 ticks a second, gaps of 261 to 360 ticks are the 13 to 18 seconds in the
                // test name.
                assertTrue(gap >= 261 && gap <= 360, said.toString());
            }
            assertTrue(said.size() >= 2, said.toString());
            // The far player's HUD shows no boss bar.
            assertFalse(game.run("Alice hud").contains("King"));
        }
    }

    @Test
    void phasesAtTwoThirdsAndOneThirdHealThenDeathGivesMessageAndExperience() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice creative", "Alice tp 0 64 0", "Bob tp 6 64 5", "summon ruin_king 5 64 5");
            int id = id(out, "ruin_king");
            RuinKingEntity boss = entity(id);
            // 400.3 is just above two-thirds of 600, which is 400, so the boss is still in its
            // first phase.
            boss.setHealth(400.3F);
            assertFalse(game.run("tick 1").contains("crown"));
            // One attack drops health to 400 or below, which triggers the second phase.
            out = game.run("Alice attack " + id, "tick 1", "Alice hud");
            has(out, "[Alice] The Ruin King's crown shatters. He rises again!",
                    "[Bob] The Ruin King's crown shatters. He rises again!", "  The Shattered King\n  [boss bar 75% purple]");
            // The phase change heals the boss to about 447.76. That is 74.6% of 600, shown as 75%
            // on the bar.
            assertEquals(447.76F, boss.getHealth(), 0.01F);
            assertTrue(player("Bob").getHealth() < 20.0F, "the explosion spares Bob");
            // Setting 200.3 puts health just above one-third; the next attack starts the final
            // phase.
            boss.setHealth(200.3F);
            out = game.run("tick 20", "Alice attack " + id, "tick 1", "Alice hud");
            has(out, "[Alice] The Ruin King is hollowed out. His final stand begins!", "  The Hollow King\n  [boss bar 41% red]");
            boss.setHealth(0.5F);
            out = game.run("tick 20", "Alice attack " + id, "entities", "tick 20", "Alice hud");
            has(out, "[Alice] The Ruin King has fallen. His kingdom is dust.");
            // Death leaves six experience orbs.
            assertEquals(6, count(out, "minecraft:experience_orb"), out);
            assertTrue(boss.isRemoved());
            assertFalse(out.contains("boss bar"), out);
        }
    }

    @Test
    void phaseThresholds() {
        // The boundaries are inclusive. Exactly 400 of 600 is already SECOND, and exactly 200 is
        // already FINAL.
        assertEquals(BossPhase.FIRST, BossPhase.fromHealth(401.0F, 600.0F));
        assertEquals(BossPhase.SECOND, BossPhase.fromHealth(400.0F, 600.0F));
        assertEquals(BossPhase.SECOND, BossPhase.fromHealth(201.0F, 600.0F));
        assertEquals(BossPhase.FINAL, BossPhase.fromHealth(200.0F, 600.0F));
        // Zero maximum health gives FIRST.
        assertEquals(BossPhase.FIRST, BossPhase.fromHealth(0.0F, 0.0F));
    }
}
