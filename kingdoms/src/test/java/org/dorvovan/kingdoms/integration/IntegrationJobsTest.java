/*
 * Checks how the mod behaves when none of its optional mods are present. The integrations command
 * reports FALLBACK, and the weapons and vehicle factory screens offer the prototype items with
 * their costs. The Jade look output lists a lab's stored amounts, and the combat handlers leave a
 * non-vehicle entity alone. The production catalogs and the stack factory fall back to the
 * prototypes, and a TACZ product yields an empty stack instead of failing.
 */
package org.dorvovan.kingdoms.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.factory.FactoryTier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import standin.Launcher;

class IntegrationJobsTest {
    @TempDir
    Path run;

    @Test
    void withoutTheOptionalModsTheCommandAndTheFactoriesShowTheirFallback() {
        try (Game game = Game.start(run, "--op", "Alice")) {
            // Alice goes creative before placing the factories, and the batch then opens each
            // one's screen in turn, with Escape closing the first.
            String out = game.run("Alice /nation integrations", "Alice /nation create Iron", "Alice /nation claim", "Alice creative",
                    "Alice place 3 64 3 weapons_factory", "Alice use 3 64 3", "Alice screen", "Alice key ESC",
                    "Alice place 6 64 3 vehicle_factory", "Alice use 6 64 3", "Alice screen");
            assertTrue(out.contains("TACZ weapons/loadouts: FALLBACK\nSuperb vehicles/logistics: FALLBACK\n"), out);
            // The weapons factory offers one Prototype Weapon for 12 scrap and 2 fragments; the
            // vehicle factory's line below charges 20 scrap and 4 fragments.
            assertTrue(out.contains("[1 x Prototype Weapon]") && out.contains("12 Scrap + 2 Fragments"), out);
            assertTrue(out.contains("[1 x Prototype Vehicle]") && out.contains("20 Scrap + 4 Fragments"), out);
        }
    }

    @Test
    void jadeShowsTheAmountsStoredInAResearchLaboratory() {
        try (Game game = Game.start(run, "--op", "Alice")) {
            // The amounts are placed through the lab screen's slots; the Jade line must print 1500
            // with a thousands separator, as "1,500x".
            String out = game.run("Alice creative", "Alice place 3 64 3 research_laboratory", "Alice use 3 64 3",
                    "Alice slot 0 scrap 1500", "Alice slot 1 tech_fragment 7", "Alice key ESC", "Alice look 3 64 3");
            assertTrue(out.contains("[Alice look] Research Laboratory (kingdoms:research_laboratory) at 3 64 3\n"
                    + "  1 x Scrap 1,500x\n  1 x Tech Fragment 7x"), out);
        }
    }

    /** Superb Warfare vehicles cannot exist here: its handlers leave every other entity alone. */
    @Test
    void combatIntegrationEventsLeaveEntitiesThatAreNoVehicles() {
        try (Game game = Game.start(run, "--op", "Alice")) {
            String summoned = game.run("Alice /nation create Iron", "summon kingdoms:military_npc 5 64 5");
            // Takes the text after "Summoned #", which is 10 characters long, up to the next space
            // as the entity id.
            String id = summoned.substring(summoned.indexOf("Summoned #") + 10).split(" ")[0];
            String out = game.run("Alice interact " + id);
            // The interaction must succeed on the NPC, ending with ": SUCCESS".
            assertTrue(out.contains("Alice interact #" + id + " kingdoms:military_npc") && out.endsWith(": SUCCESS\n"), out);
            // Discarding the NPC directly must leave no dropped item entity after one tick.
            Launcher.server().overworld().getEntity(Integer.parseInt(id)).discard();
            assertFalse(game.run("tick 1", "entities").contains("minecraft:item"));
        }
    }

    @Test
    void catalogsAndStackFactoryFallBackToTheKingdomsPrototypes() {
        try (Game game = Game.start(run, "--op", "Alice")) {
            var level = Launcher.server().overworld();
            // The MK3 weapons catalog holds a single entry, and the first MK1 vehicle entry is the
            // prototype vehicle.
            var weapons = ExternalProductionCatalog.weapons(FactoryTier.MK3);
            var vehicles = ExternalProductionCatalog.vehicles(FactoryTier.MK1);
            assertEquals(1, weapons.size());
            assertEquals("kingdoms:prototype_vehicle", vehicles.get(0).outputId().toString());
            ItemStack weapon = weapons.get(0).createOutput(level, "iron");
            assertEquals("kingdoms:prototype_weapon", BuiltInRegistries.ITEM.getKey(weapon.getItem()) + "");
            // a TACZ product's builder classes are missing: no stack, not a crash
            var tacz = new ExternalFactoryProduct("ak47", "TACZ AK-47", FactoryTier.MK1, 28, 5,
                    ExternalFactoryProduct.OutputKind.TACZ_GUN, net.minecraft.resources.ResourceLocation.parse("tacz:ak47"), 1);
            // Both the product's own `createOutput` and the direct TACZ gun builder must return an
            // empty stack here rather than throw.
            assertTrue(tacz.createOutput(level, "iron").isEmpty());
            assertTrue(ExternalStackFactory.createTaczGun(tacz.outputId(), level).isEmpty());
        }
    }
}
