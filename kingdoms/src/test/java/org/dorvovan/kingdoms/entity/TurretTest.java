/*
 * Exercises turrets: deployment from a kit, timed fire at hostiles within range, ammunition use
 * and capacity, targeting rules by owner and nation, and aim under an attack order. Live turrets
 * are found through the Units helpers, and each shot is detected as a fall of one in ammunition.
 * Units built with Units.turret and Units.soldier stay outside the world and are only used to
 * query shouldAttack and supplyAmmunition.
 */
package org.dorvovan.kingdoms.entity;

import static org.dorvovan.kingdoms.entity.Units.entity;
import static org.dorvovan.kingdoms.entity.Units.has;
import static org.dorvovan.kingdoms.entity.Units.id;
import static org.dorvovan.kingdoms.entity.Units.order;
import static org.dorvovan.kingdoms.entity.Units.player;
import static org.dorvovan.kingdoms.entity.Units.soldier;
import static org.dorvovan.kingdoms.entity.Units.turret;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;
import org.dorvovan.kingdoms.init.ModEntities;
import org.dorvovan.kingdoms.nation.TacticalOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Turrets in the game: deployment by a nation member, firing at hostiles, ammunition and the targeting rules. */
class TurretTest {
    @TempDir
    Path run;

    @Test
    void deploymentKitPlacesATurretOwnedByTheMember() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Without a nation, the kit is refused. The later output shows the second kit is still
            // there to use.
            has(game.run("Alice hold turret_deployment_kit 2", "Alice use 3 63 3"),
                    "[Alice action bar] You must belong to a nation to deploy units.", "Alice use 3, 63, 3: FAIL");
            String out = game.run("Alice /nation create Ironcrown", "Alice use 3 63 3", "entities", "Alice inv");
            // Deploying consumes one of the two kits, leaving 1.
            has(out, "Alice use 3, 63, 3: CONSUME", "kingdoms:turret at 3.5 64.0 3.5 health 100.0/100.0",
                    "Alice slot 0: 1 [Turret Deployment Kit]");
            TurretEntity turret = entity(id(out, "turret"));
            assertEquals(player("Alice").getUUID(), turret.getOwner());
        }
    }

    @Test
    void firesBlastersAtHostilesWithin24BlocksEvery25TicksSpendingAmmo() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // An unowned soldier 30 blocks from the turret is beyond its 24-block range. The
            // second player is parked 200 blocks away.
            TurretEntity idle = entity(id(game.run("Alice creative", "Bob creative", "Bob tp 200 64 0", "Alice /nation create Ironcrown",
                    "Alice hold turret_deployment_kit 2", "Alice use 3 63 3", "summon military_npc 3 64 33", "tick 60", "entities"), "turret"));
            assertEquals(160, idle.getAmmunition(), "a hostile 30 blocks away is out of range");
            // A second turret at 203,3 faces a soldier 12 blocks away. The "turret at 203.5"
            // prefix picks that turret rather than the first.
            int id = id(game.run("Alice use 203 63 3", "summon military_npc 203 64 15", "entities"), "turret at 203.5");
            TurretEntity turret = entity(id);
            List<Integer> shots = new ArrayList<>();
            // Ticks one at a time, for up to 300 ticks, until three shots are seen. Each shot
            // costs exactly one round and spawns a blaster near x 203.
            for (int tick = 1; tick <= 300 && shots.size() < 3; tick++) {
                int before = turret.getAmmunition();
                String out = game.run("tick 1", "entities");
                if (turret.getAmmunition() != before) {
                    assertEquals(before - 1, turret.getAmmunition());
                    assertTrue(out.contains("kingdoms:gaster_blaster at 203."), out);
                    shots.add(tick);
                }
            }
            assertEquals(3, shots.size(), shots.toString());
            // The shots come 25 ticks apart.
            assertEquals(List.of(shots.get(0) + 25, shots.get(0) + 50), shots.subList(1, 3));
            // The turret started at 160 and fired 3 shots, leaving 157 in its saved data.
            has(game.run("entity " + id), "Ammunition:157");
        }
    }

    @Test
    void anUnownedTurretDoesNotAttackPlayers() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // An unowned turret with a player of no nation 3 blocks away holds fire.
            TurretEntity turret = entity(id(game.run("Bob tp 6 64 3", "summon turret 3 64 3", "tick 100"), "turret"));
            assertNull(turret.getTarget());
            assertEquals(160, turret.getAmmunition());
            assertEquals(20.0F, player("Bob").getHealth());
        }
    }

    @Test
    void targetingRulesAndAmmunition() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            game.run("Alice creative", "Bob creative", "Carol creative", "Alice /nation create Ironcrown", "Bob /nation create Redhold");
            UUID alice = player("Alice").getUUID();
            UUID bob = player("Bob").getUUID();
            TurretEntity owned = turret(alice);
            TurretEntity unowned = turret(null);
            MilitaryNpcEntity wild = soldier(null);
            MilitaryNpcEntity ours = soldier(alice);
            MilitaryNpcEntity theirs = soldier(bob);
            RuinKingEntity monster = new RuinKingEntity(ModEntities.RUIN_KING.get(), Launcher.server().overworld());
            // An owned turret spares its owner and players of no nation, and attacks enemy-nation
            // players.
            assertFalse(owned.shouldAttack(player("Alice")));
            assertTrue(owned.shouldAttack(player("Bob")));
            assertFalse(owned.shouldAttack(player("Carol")), "a player of no nation is friendly");
            // Monsters, unowned soldiers and enemy soldiers are all hostile to an owned turret.
            assertTrue(owned.shouldAttack(monster) && owned.shouldAttack(wild) && owned.shouldAttack(theirs));
            // It never attacks its own nation's soldiers, unowned turrets or itself.
            assertFalse(owned.shouldAttack(ours) || owned.shouldAttack(unowned) || owned.shouldAttack(owned));
            assertTrue(owned.shouldAttack(turret(bob)));
            assertFalse(owned.shouldAttack(turret(alice)));
            // An unowned turret only fights unowned soldiers and monsters, never players or owned
            // units.
            assertTrue(unowned.shouldAttack(wild) && unowned.shouldAttack(monster));
            assertFalse(unowned.shouldAttack(player("Bob")) || unowned.shouldAttack(ours) || unowned.shouldAttack(owned));

            // The turret holds 160 of a 240 capacity. Offering 500 accepts 80, and the return
            // value is that accepted amount; once full, it accepts 0.
            assertEquals(80, owned.supplyAmmunition(500));
            assertEquals(0, owned.supplyAmmunition(5));
            assertEquals(240, owned.getAmmunition());
        }
    }

    @Test
    void anAttackOrderPointsTheTurretAtTheHostileNearestItsTarget() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice creative", "Bob creative", "Alice /nation create Ironcrown", "Alice hold turret_deployment_kit",
                    "Alice use 0 63 0", "entities");
            TurretEntity turret = entity(id(out, "turret"));
            // The attack order for every squad is issued before the soldiers appear.
            order(TacticalOrder.OrderType.ATTACK, 0, -12, 0);
            MilitaryNpcEntity far = entity(id(game.run("summon military_npc 0 64 -10"), "military_npc"));
            game.run("summon military_npc 0 64 5", "tick 20");
            // The soldier at z -10 is 2 blocks from the order point, while the one at z 5 is
            // nearer the turret but 17 blocks from that point. The turret picks the one nearest
            // the order point.
            assertSame(far, turret.getTarget());
        }
    }
}
