/*
 * Spawns blasters and swords made by their create factories straight into the overworld, then
 * advances ticks and checks damage, removal and motion. The last test instead counts vertices in
 * rendered frames after each summon. In these calls the two floats act as speed and damage, and
 * the final int as lifetime in ticks: a 6.0 blaster takes a 20-health player to 14, and a lifetime
 * of 5 ends on the sixth tick.
 */
package org.dorvovan.kingdoms.entity;

import static org.dorvovan.kingdoms.entity.Units.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.entity.projectile.GasterBlasterEntity;
import org.dorvovan.kingdoms.entity.projectile.SpectralSwordEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Gaster blasters and spectral swords in flight, and the five renderers in a frame. */
class ProjectileTest {
    @TempDir
    Path run;

    @Test
    void blastersHurtWhatTheyHitAndVanishOnBlocksOrAtTheEndOfTheirLife() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice creative", "Alice tp 0 64 -10", "Bob tp 5.5 64 0.5");
            // Fired along +x at head height from 0.5, 65, 0.5, this blaster meets the second
            // player standing at x 5.5.
            Entity hit = shoot(GasterBlasterEntity.create(level(), player("Alice"), new Vec3(0.5, 65, 0.5), new Vec3(1, 0, 0), 1.0F, 6.0F, 40));
            // Fired straight down from y 66, this blaster strikes the ground and is removed.
            Entity ground = shoot(GasterBlasterEntity.create(level(), player("Alice"), new Vec3(0.5, 66, 10.5), new Vec3(0, -1, 0), 1.0F, 6.0F, 40));
            // A slow upward shot with nothing to hit, given a lifetime of 5. It still exists after
            // 5 ticks and is gone after the sixth.
            Entity aloft = shoot(GasterBlasterEntity.create(level(), player("Alice"), new Vec3(0.5, 70, 20.5), new Vec3(0, 1, 0), 0.1F, 6.0F, 5));
            game.run("tick 5");
            assertTrue(hit.isRemoved() && ground.isRemoved());
            assertFalse(aloft.isRemoved());
            assertEquals(14.0F, player("Bob").getHealth());
            // Rising at 0.1 per tick for 5 ticks puts it near y 70.5, hence the bound of 70.4.
            assertTrue(aloft.getY() > 70.4, "it moves");
            game.run("tick 1");
            assertTrue(aloft.isRemoved());
        }
    }

    @Test
    void swordsHurtWhatTheyPassAndVanishOnlyAtTheEndOfTheirLife() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice creative", "Alice tp 0 64 -10", "Bob tp 5.5 64 0.5");
            // The direction drops 0.2 for each block along x, so the sword passes through the
            // second player and then dives into the ground. Its lifetime is 12.
            Entity sword = shoot(SpectralSwordEntity.create(level(), player("Alice"), new Vec3(0.5, 65, 0.5), new Vec3(1, -0.2, 0), 1.0F, 8.0F, 12));
            game.run("tick 10");
            // Passing through deals its 8 damage once: 20 drops to 12.
            assertEquals(12.0F, player("Bob").getHealth());
            assertTrue(player("Bob").getX() > 5.6, "the sword pushes Bob along its flight: " + player("Bob").getX());
            assertTrue(sword.getY() < 64.0 && !sword.isRemoved(), "it flies on into the ground");
            game.run("tick 3");
            assertTrue(sword.isRemoved());
        }
    }

    @Test
    void aRenderedFrameRunsEachUnitsRenderer() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The baseline vertex count is taken before any unit exists.
            int last = vertices(game.run("render"));
            // Summoned units stay in the world, so each frame's count is cumulative. A rise after
            // each summon shows that the new type's renderer drew something.
            for (String type : new String[] {"ruin_king", "turret", "military_npc", "gaster_blaster", "spectral_sword"}) {
                int now = vertices(game.run("summon " + type + " 3 64 3", "render"));
                assertTrue(now > last, type + " drew nothing");
                last = now;
            }
        }
    }

    private static ServerLevel level() {
        return Launcher.server().overworld();
    }

    /**
     * Returns the same entity it added, so the caller can watch it.
     */
    private static Entity shoot(Entity projectile) {
        level().addFreshEntity(projectile);
        return projectile;
    }

    private static int vertices(String out) {
        // (?s) lets .* span lines, so only the number after "Rendered frame:" is left. If that
        // phrase is missing, the whole text remains and parseInt throws NumberFormatException.
        return Integer.parseInt(out.replaceAll("(?s).*Rendered frame: (\\d+) vertices.*", "$1"));
    }
}
