/*
 * Checks the player-built soldiers end to end: how they are requisitioned, how they are serviced
 * with ammunition, how they follow tactical orders, how fast they fire and whom they choose to
 * fight. Each test starts a game in its own temporary folder and drives it with console command
 * strings; each call returns the console text. The Units helpers pull entity ids out of that text
 * and resolve them to the live MilitaryNpcEntity in the overworld, so the test can read squad,
 * owner and ammunition directly. Orders go either through the strategic map clicks or straight
 * into NationManager through Units.order. After each order the test advances ticks and measures
 * the soldier's squared distance to the order block's centre.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.entity.boss.RuinKingEntity;
import org.dorvovan.kingdoms.init.ModEntities;
import org.dorvovan.kingdoms.nation.TacticalOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Soldiers in the game: the requisition, servicing, their squads' tactical orders and whom they fight. */
class MilitaryNpcTest {
    /**
     * A new folder is used for each test, so one test's world and config never reach the next
     * test.
     */
    @TempDir
    Path run;

    @Test
    void requisitionPlacesASoldierWithSquadAndLoadoutThatShowsItsStatusAndTakesAmmo() {
        // TACZ's ammo item, as TACZ registers it; TACZ itself stays absent, so the loadout falls back to a crossbow
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tacz", "ammo"), new Item(new Item.Properties()));
        // Two nations are created, so the second player is an enemy of the soldier's nation.
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Using the requisition item on block 6 63 6 stands the soldier on top of that block
            // at its centre, which is why the listing reads 6.5 64.0 6.5.
            String out = game.run("Alice /nation create Ironcrown", "Bob /nation create Redhold", "Alice hold militia_requisition",
                    "Alice use 6 63 6", "entities");
            has(out, "Alice use 6, 63, 6: CONSUME", "kingdoms:military_npc at 6.5 64.0 6.5 health 40.0/40.0");
            int id = id(out, "military_npc");
            MilitaryNpcEntity soldier = entity(id);
            int squad = soldier.getSquad();
            // The entity picks its own squad, so the expected numbers are derived from it. Squad 3
            // carries 180 rounds and the others 120, and a new soldier starts at half: for squad 1
            // that is 60/120.
            int max = squad == 3 ? 180 : 120;
            // Squad numbers 1 to 3 become the letters A to C by offsetting from 'A', so squad 2 is
            // "Squad B".
            String name = "Squad " + (char) ('A' + squad - 1);
            // The weapon shown in the status line is indexed by squad minus one, so squad 3
            // reports M249.
            String weapon = new String[] {"AK47", "M4A1", "M249"}[squad - 1];
            assertEquals(player("Alice").getUUID(), soldier.getOwner());
            assertEquals("[Ironcrown] " + name, soldier.getName().getString());
            // No gun item exists apart from the registered ammo, so the main hand holds the
            // crossbow fallback.
            assertTrue(soldier.getMainHandItem().is(Items.CROSSBOW));
            // With no ammunition in hand, an interaction only reports the status on the owner's
            // action bar. For squad 1 that reads "Ammunition 60/120".
            has(game.run("Alice interact " + id), "[Alice action bar] " + name + " | Infantry | " + weapon + " | Ammunition "
                    + max / 2 + "/" + max, ": SUCCESS");
            // One interaction takes exactly one of the two ammo items held and adds 32 rounds, so
            // 60/120 becomes 92/120 and the slot keeps 1.
            has(game.run("Alice hold tacz:ammo 2", "Alice interact " + id, "Alice inv"),
                    "[Alice action bar] Rearmed " + weapon + ": +32 rounds (" + (max / 2 + 32) + "/" + max + ")", ": CONSUME", "Alice slot 0: 1 [");
            // Overfilling caps the soldier at its maximum. The next interaction then leaves the
            // held ammo in slot 0, so a full soldier takes nothing.
            soldier.supplyAmmunition(500);
            has(game.run("Alice interact " + id, "Alice inv"), "| Ammunition " + max + "/" + max, "Alice slot 0: 1 [");
            // A player of another nation cannot service the unit; the interaction returns FAIL.
            has(game.run("Bob interact " + id), "[Bob action bar] You cannot service an enemy military unit.", ": FAIL");
        }
    }

    @Test
    void carriesOutARallyOrderFromTheStrategicMap() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The soldier is placed at 30,30 inside claimed land. The command centre's map screen
            // then issues a rally order through three clicks: MAP, RLY and a pixel on the map.
            String out = game.run("Alice creative", "Alice tp 0 64 0", "Alice /nation create Ironcrown", "Alice /nation claim",
                    "Alice hold militia_requisition", "Alice use 30 63 30", "entities", "Alice place 2 64 2 command_center",
                    "Alice use 2 64 2", "Alice click MAP", "Alice click RLY", "Alice click 146,113", "tick 100");
            // The click at pixel 146,113 resolves to block 9,9, and the order goes to every squad.
            has(out, "[Alice] Alice issued a RALLY order at 9, 9 for squad ALL.");
            MilitaryNpcEntity soldier = entity(id(out, "military_npc"));
            // After 100 ticks the soldier must be within 5 blocks of the rally block's centre; 5
            // blocks squared is 25.
            assertTrue(soldier.distanceToSqr(new Vec3(9.5, 64, 9.5)) <= 25.0, soldier.position().toString());
        }
    }

    @Test
    void retreatOutranksMountWhichOutranksOtherOrdersAndOtherSquadsOrdersAreIgnored() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            MilitaryNpcEntity soldier = entity(id(game.run("Alice creative", "Bob creative", "Alice /nation create Ironcrown",
                    "Alice hold militia_requisition", "Alice use 0 63 0", "entities"), "military_npc"));
            int squad = soldier.getSquad();
            // DEFEND at 20,0 for squad 0. The final RETREAT below also uses squad 0 and reaches
            // this soldier.
            order(TacticalOrder.OrderType.DEFEND, 20, 0, 0);
            // squad % 3 + 1 always names another squad (1→2, 2→3, 3→1), so this retreat belongs to
            // a different squad and must not move the soldier.
            order(TacticalOrder.OrderType.RETREAT, -20, 0, squad % 3 + 1);
            game.run("tick 100");
            // The soldier obeys the defend order despite the other squad's retreat, ending within
            // 10 blocks of 20.5, 64, 0.5.
            assertTrue(soldier.distanceToSqr(new Vec3(20.5, 64, 0.5)) <= 100.0, soldier.position().toString());
            // A MOUNT order for the soldier's own squad takes precedence over the standing defend
            // order.
            order(TacticalOrder.OrderType.MOUNT, 0, -30, squad);
            game.run("tick 150");
            assertTrue(soldier.distanceToSqr(new Vec3(0.5, 64, -29.5)) <= 25.0, soldier.position().toString());
            // A RETREAT for every squad takes precedence over the mount order; this check allows
            // only 4 blocks of slack.
            order(TacticalOrder.OrderType.RETREAT, 0, 30, 0);
            game.run("tick 200");
            assertTrue(soldier.distanceToSqr(new Vec3(0.5, 64, 30.5)) <= 16.0, soldier.position().toString());
        }
    }

    @Test
    void fightsHostilePlayersAndItsRoundsPassFriends() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            // A player of no nation stands at x 5.5, on the line between the soldier at 0,0 and
            // the enemy at x 10.5. The owner stands off that line at z -5.
            game.run("Alice /nation create Ironcrown", "Bob /nation create Redhold", "Alice tp 0.5 64 -5",
                    "Carol tp 5.5 64 0.5", "Bob tp 10.5 64 0.5", "Alice hold militia_requisition", "Alice use 0 63 0", "tick 200");
            // The enemy was hit within 200 ticks, yet the bystander in the line of fire kept full
            // health.
            assertTrue(player("Bob").getHealth() < 20.0F);
            assertEquals(20.0F, player("Carol").getHealth(), "a player of no nation is friendly and the rounds pass her");
            assertEquals(20.0F, player("Alice").getHealth());
        }
    }

    @Test
    void squadCFiresFasterThanTheOtherSquads() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice creative", "Bob creative", "Alice /nation create Ironcrown", "summon ruin_king 12.5 64 0.5");
            UUID alice = player("Alice").getUUID();
            // Squad is fixed when a soldier is constructed. The loops therefore keep building new
            // soldiers until one is in squad 3 and the other is not.
            MilitaryNpcEntity gunner = soldier(alice), rifleman = soldier(alice);
            while (gunner.getSquad() != 3) {
                gunner = soldier(alice);
            }
            while (rifleman.getSquad() == 3) {
                rifleman = soldier(alice);
            }
            // Both soldiers stand 2 blocks off the boss's z line, on opposite sides, so each is
            // the same distance from the boss at 12.5, 0.5.
            gunner.setPos(0.5, 64, -1.5);
            rifleman.setPos(0.5, 64, 2.5);
            Launcher.server().overworld().addFreshEntity(gunner);
            Launcher.server().overworld().addFreshEntity(rifleman);
            // Rounds spent are measured as the fall in ammunition over 200 ticks. The rifleman
            // must have fired at all, and the gunner must have spent at least 5 more rounds.
            int gunnerRounds = gunner.getAmmunition(), riflemanRounds = rifleman.getAmmunition();
            game.run("tick 200");
            gunnerRounds -= gunner.getAmmunition();
            riflemanRounds -= rifleman.getAmmunition();
            assertTrue(riflemanRounds > 0 && gunnerRounds >= riflemanRounds + 5, gunnerRounds + " vs " + riflemanRounds);
        }
    }

    @Test
    void whomSoldiersFight() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            game.run("Alice creative", "Bob creative", "Carol creative", "Alice /nation create Ironcrown", "Bob /nation create Redhold");
            UUID alice = player("Alice").getUUID();
            UUID bob = player("Bob").getUUID();
            MilitaryNpcEntity ours = soldier(alice);
            // soldier(null) builds an unowned soldier that is never added to the world; only its
            // targeting rules are queried.
            MilitaryNpcEntity wild = soldier(null);
            // An owned soldier spares its owner and any player of no nation.
            assertFalse(ours.shouldAttack(player("Alice")) || ours.shouldAttack(player("Carol")));
            // An owned soldier attacks enemy-nation players, unowned soldiers and enemy-owned
            // soldiers.
            assertTrue(ours.shouldAttack(player("Bob")) && ours.shouldAttack(wild) && ours.shouldAttack(soldier(bob)));
            // It never attacks its own nation's units or itself.
            assertFalse(ours.shouldAttack(soldier(alice)) || ours.shouldAttack(turret(alice)) || ours.shouldAttack(ours));
            assertTrue(ours.shouldAttack(turret(null)) && ours.shouldAttack(turret(bob)));
            // The boss counts as hostile to an owned soldier.
            assertTrue(ours.shouldAttack(new RuinKingEntity(ModEntities.RUIN_KING.get(), Launcher.server().overworld())));
            // An unowned soldier turns the rules around: it attacks a player of no nation and any
            // owned unit, but not other unowned units.
            assertTrue(wild.shouldAttack(player("Carol")) && wild.shouldAttack(ours) && wild.shouldAttack(turret(alice)));
            assertFalse(wild.shouldAttack(soldier(null)) || wild.shouldAttack(turret(null)));
        }
    }
}
