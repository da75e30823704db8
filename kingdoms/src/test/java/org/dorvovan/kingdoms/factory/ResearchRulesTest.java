/*
 * Exercises the research rules by calling the lab, the unlock payload handler, the crafting event
 * and the APIs directly, rather than through console commands. Every test begins with `start()`,
 * which founds "Iron Crown" for Alice and places a laboratory at `LAB`, so `nation()` can look the
 * nation up as "iron_crown". The first test checks that `startResearch` is refused on material
 * shortfall and on other grounds, and lists the payload's refusal messages. It also checks that
 * progress needs energy and that the cost is taken from the lab's slots only at completion. The
 * other tests cover the crafting gate on result and ingredients, inventory-charging `ResearchAPI`
 * unlocks, and node registration through `TechnologyAPI`.
 */
package org.dorvovan.kingdoms.factory;

import static org.dorvovan.kingdoms.factory.FactoryJobsTest.has;
import static org.dorvovan.kingdoms.factory.FactoryJobsTest.player;
import static org.dorvovan.kingdoms.factory.FactoryJobsTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.api.ResearchAPI;
import org.dorvovan.kingdoms.api.TechnologyAPI;
import org.dorvovan.kingdoms.block.entity.ResearchLaboratoryBlockEntity;
import org.dorvovan.kingdoms.init.ModItems;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.network.C2SUnlockResearchPayload;
import org.dorvovan.kingdoms.research.ResearchNode;
import org.dorvovan.kingdoms.research.ResearchRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
/** Research prerequisites, costs and completion, the unlock payload's refusals, the crafting gate and the APIs. */
class ResearchRulesTest {
    /**
     * Must match the position `start()` places the laboratory at, since the tests fetch the block
     * entity and send payloads here.
     */
    static final BlockPos LAB = new BlockPos(3, 64, 3);
    static final ResourceLocation BALLISTICS = ResourceLocation.parse("kingdoms:basic_ballistics");
    static final ResourceLocation METALLURGY = ResourceLocation.parse("kingdoms:advanced_metallurgy");

    @TempDir
    Path run;

    /**
     * The caller owns the returned Game and must close it, which each test does through
     * try-with-resources.
     */
    Game start() {
        Game game = Game.start(run, "--op", "Alice", "Bob");
        game.run("Alice /nation create \"Iron Crown\"", "Alice place 3 64 3 research_laboratory");
        return game;
    }

    /**
     * Builds the client-to-server unlock payload and runs its handler as though the named player
     * sent it, returning whatever `said` captures being printed during the call.
     */
    String unlock(String player, BlockPos pos, ResourceLocation techId) {
        return said(() -> C2SUnlockResearchPayload.handle(new C2SUnlockResearchPayload(pos, techId), () -> player(player)));
    }

    /**
     * Throws if "Iron Crown" was not founded under the id "iron_crown", which `start()` is relied
     * on to have done.
     */
    static Nation nation() {
        return NationManager.getNation("iron_crown").orElseThrow();
    }

    @Test
    void labNeedsPrerequisitesMaterialsAndPowerAndChargesTheCostOnCompletion() {
        try (Game game = start()) {
            ResearchLaboratoryBlockEntity lab = (ResearchLaboratoryBlockEntity) Launcher.server().overworld().getBlockEntity(LAB);
            // 49 scrap is one below the 50 that Basic Ballistics costs, so the start below fails
            // despite 100 fragments.
            lab.getInventory().insertItem(0, new ItemStack(ModItems.SCRAP.get(), 49), false);
            lab.getInventory().insertItem(1, new ItemStack(ModItems.TECH_FRAGMENT.get(), 100), false);
            assertFalse(lab.startResearch(player("Alice"), nation(), ResearchRegistry.get(BALLISTICS).orElseThrow()));
            // Topping up to 249 scrap covers Ballistics, yet Metallurgy is still refused, and the
            // payload reports the same refusal message.
            lab.getInventory().insertItem(0, new ItemStack(ModItems.SCRAP.get(), 200), false);
            assertFalse(lab.startResearch(player("Alice"), nation(), ResearchRegistry.get(METALLURGY).orElseThrow()));
            has(unlock("Alice", LAB, METALLURGY), "Research requires the listed materials in this lab and a powered national laboratory.");
            // Research starts here before any energy has been pushed into the lab.
            has(unlock("Alice", LAB, BALLISTICS), "[Alice] Research started: Basic Ballistics.");
            // With only 99 FE stored, five ticks leave progress at zero.
            game.run("energy 3 64 3 99", "tick 5");
            assertEquals(0, lab.getResearchProgress());
            // Two charges of 10000 FE across 1210 ticks carry the research past its 1200-tick
            // maximum.
            game.run("energy 3 64 3 10000", "tick 990", "energy 3 64 3 10000", "tick 220");
            assertTrue(nation().hasResearched(BALLISTICS.toString()));
            // The cost was taken only at completion: 249−50 leaves 199 scrap and 100−2 leaves 98
            // fragments.
            assertEquals(List.of(199L, 98L), List.of(lab.getInventory().getAmount(0), lab.getInventory().getAmount(1)));
            has(unlock("Alice", LAB, BALLISTICS), "Your nation has already unlocked this research.");
            has(unlock("Alice", LAB, ResourceLocation.parse("kingdoms:nothing")), "Unknown research.");
            // No laboratory stands at 2 64 2, so the handler rejects the position.
            has(unlock("Alice", new BlockPos(2, 64, 2), METALLURGY), "Invalid Research Lab");
            has(unlock("Bob", LAB, METALLURGY), "You must belong to a nation to research.");
            game.run("Bob /nation create Bobland");
            // Bob's new nation is refused Ballistics at Alice's lab, which still holds 199 scrap
            // and 98 fragments.
            assertFalse(lab.startResearch(player("Bob"), NationManager.getNationForPlayer(player("Bob").getUUID()).orElseThrow(),
                    ResearchRegistry.get(BALLISTICS).orElseThrow()));
        }
    }

    @Test
    void craftingIsGatedByTheResultAndByTheIngredientsUntilTheNationResearchesThem() {
        try (Game game = start()) {
            // Stands in for a crafting matrix, with the kit in the centre slot 4. The reported
            // result is coal, so any refusal must come from the ingredient, not from the result.
            SimpleContainer grid = new SimpleContainer(9);
            grid.setItem(4, new ItemStack(ModItems.TURRET_DEPLOYMENT_KIT.get()));
            ItemStack crafted = new ItemStack(Items.COAL, 2);
            has(said(() -> NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player("Alice"), crafted, grid))),
                    "[Alice action bar] Your nation must research Basic Ballistics first.");
            // A refused craft empties the passed result stack in place instead of cancelling the
            // event.
            assertTrue(crafted.isEmpty());
            has(said(() -> game.run("Bob craft turret_deployment_kit")), "Bob crafted nothing");
            // Unlocking through NationManager, without a lab, lifts the gate, and the same event
            // then leaves both coal untouched.
            NationManager.unlockResearch("iron_crown", BALLISTICS.toString());
            ItemStack again = new ItemStack(Items.COAL, 2);
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player("Alice"), again, grid));
            assertEquals(2, again.getCount());
        }
    }

    @Test
    void researchApiChargesTheInventoryAndTechnologyApiRegistersNodes() {
        try (Game game = start()) {
            ResearchAPI api = ResearchAPI.getInstance();
            ServerPlayer alice = player("Alice");
            // 60 scrap but only 1 of the 2 fragments Ballistics needs, so this unlock fails and
            // nothing is recorded.
            game.run("Alice give scrap 60", "Alice give tech_fragment 1");
            assertFalse(api.unlockResearch(alice, BALLISTICS));
            assertFalse(api.isResearched(alice, BALLISTICS));
            game.run("Alice give tech_fragment 1");
            // With the second fragment the unlock succeeds: 60−50 leaves 10 scrap, and both
            // fragments are consumed, so only slot 0 remains in the inventory.
            assertTrue(api.unlockResearch(alice, BALLISTICS));
            assertTrue(api.isResearched(alice, BALLISTICS));
            assertEquals(List.of(BALLISTICS), List.copyOf(api.getUnlockedResearch(alice)));
            assertEquals("Alice slot 0: 10 [Scrap]\n", said(() -> game.run("Alice inv")));
            // A repeat unlock is refused once researched, and Bob, who has no nation, can neither
            // unlock nor list any research.
            assertFalse(api.unlockResearch(alice, BALLISTICS));
            assertFalse(api.unlockResearch(player("Bob"), METALLURGY));
            assertEquals(List.of(), List.copyOf(api.getUnlockedResearch(player("Bob"))));

            ResourceLocation radio = ResourceLocation.parse("othermod:radio");
            // Registers a node named "Radio" costing 5 scrap and 1 fragment; it lands in
            // ResearchRegistry under the category "Custom", and an unregistered id looks up as
            // empty.
            TechnologyAPI.getInstance().registerTechnology(radio, "Radio", 5, 1);
            ResearchNode node = TechnologyAPI.getInstance().getTechnology(radio).orElseThrow();
            assertEquals(List.of("Radio", "Custom", 5, 1), List.of(node.name(), node.category(), node.scrapCost(), node.techFragmentCost()));
            assertEquals(node, ResearchRegistry.get(radio).orElseThrow());
            assertTrue(TechnologyAPI.getInstance().getTechnology(ResourceLocation.parse("othermod:none")).isEmpty());
        }
    }
}
