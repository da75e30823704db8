/*
 * Checks the public API singletons against game state built through console commands. The first
 * test covers NationAPI lookups and the war and territory events posted on the NeoForge bus, plus
 * research unlocks that charge the inventory and blueprints gated by that research. It also covers
 * a factory's integrity and operational readings and how MonumentAPI stores a negative weight. The
 * second test checks that a research unlock needs both costs and refuses repeats and unknown ids.
 * The third shows isPositionProtected letting an operator, a member and a war enemy through, and
 * blocking foreigners and players without a nation.
 */
package org.dorvovan.kingdoms.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.api.BlueprintAPI;
import org.dorvovan.kingdoms.api.EventAPI;
import org.dorvovan.kingdoms.api.FactoryAPI;
import org.dorvovan.kingdoms.api.MonumentAPI;
import org.dorvovan.kingdoms.api.NationAPI;
import org.dorvovan.kingdoms.api.ResearchAPI;
import org.dorvovan.kingdoms.api.TechnologyAPI;
import org.dorvovan.kingdoms.nation.NationManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import standin.Launcher;

class ApiTest {
    @TempDir
    Path run;

    /**
     * Looks the player up by name on the running server, so it only works while a Game is open.
     */
    private static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    @Test
    void apiAnswersForANationCreatedThroughTheConsole() {
        // The listeners are added before the game starts so that they catch events fired by the
        // first command batch; `events` keeps the strings in firing order.
        List<String> events = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(EventAPI.WarDeclaredEvent.class, e -> events.add(e.getDeclaringNation() + " -> " + e.getTargetNation()));
        NeoForge.EVENT_BUS.addListener(EventAPI.TerritoryCapturedEvent.class, e -> events.add(e.getCaptorNation() + " took "
                + e.getDimension() + " " + e.getChunkX() + "," + e.getChunkZ() + " from " + e.getPreviousNation()));
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Alice's second claim is made from 40 64 8, which lies in chunk 2,0 (40 >> 4 = 2, 8
            // >> 4 = 0), the chunk queried and transferred below.
            game.run("Alice /nation create \"Iron Crown\"", "Alice /nation claim", "Alice tp 40 64 8", "Alice /nation claim",
                    "Alice tp 0 64 0", "Alice creative", "Alice place 3 64 3 weapons_factory", "Alice give scrap 30", "Alice give tech_fragment 3",
                    "Bob /nation create Harbor", "Bob /nation declare-war \"Iron Crown\"");
            ServerPlayer alice = player("Alice");
            NationAPI nations = NationAPI.getInstance();
            assertEquals(Optional.of("Iron Crown"), nations.getNationNameForPlayer(alice.getUUID()));
            assertEquals(Optional.of("Iron Crown"), nations.getNationAtChunk(Level.OVERWORLD, 2, 0));
            // Passes with the lower-case "iron crown", even though the nation was created as "Iron
            // Crown".
            assertTrue(nations.isPlayerInNation(alice.getUUID(), "iron crown"));
            assertTrue(nations.areNationsAtWar("Iron Crown", "Harbor"));
            // Harbor, the first argument, is the captor, and iron_crown the previous owner, as the
            // second recorded event shows, following the war declaration recorded first.
            assertTrue(NationManager.transferClaimForOccupation("harbor", "iron_crown", "minecraft:overworld", 2, 0));
            assertEquals(List.of("harbor -> iron_crown", "harbor took minecraft:overworld 2,0 from iron_crown"), events);

            ResourceLocation radio = ResourceLocation.fromNamespaceAndPath("example", "field_radio");
            TechnologyAPI.getInstance().registerTechnology(radio, "Field Radio", 20, 2);
            assertEquals("Field Radio", TechnologyAPI.getInstance().getTechnology(radio).orElseThrow().name());
            ResearchAPI research = ResearchAPI.getInstance();
            // Field Radio costs 20 scrap and 2 fragments, so Alice's 30 and 3 drop to the 10 and 1
            // checked below.
            assertTrue(research.unlockResearch(alice, radio));
            assertTrue(research.isResearched(alice, radio) && research.getUnlockedResearch(alice).contains(radio));
            assertTrue(game.run("Alice inv").contains("slot 0: 10 [Scrap]\nAlice slot 1: 1 [Tech Fragment]"));
            ResourceLocation truck = ResourceLocation.fromNamespaceAndPath("example", "radio_truck");
            // The blueprint depends on the radio research, so it counts as unlocked for
            // iron_crown, which researched it, and not for harbor.
            BlueprintAPI.getInstance().registerBlueprint(truck, "vehicles", radio);
            assertTrue(BlueprintAPI.getInstance().isBlueprintUnlocked(truck, "iron_crown"));
            assertFalse(BlueprintAPI.getInstance().isBlueprintUnlocked(truck, "harbor"));

            ServerLevel level = Launcher.server().overworld();
            // The weapons factory Alice placed reads full integrity yet is not operational.
            assertEquals(100.0f, FactoryAPI.getInstance().getFacilityIntegrity(level, new BlockPos(3, 64, 3)));
            assertFalse(FactoryAPI.getInstance().isFacilityOperational(level, new BlockPos(3, 64, 3)));
            // Registered with weight −5, the monument type reads back with weight 0.
            MonumentAPI.getInstance().registerMonumentType(ResourceLocation.fromNamespaceAndPath("example", "tower"), -5);
            assertEquals(Map.of(ResourceLocation.fromNamespaceAndPath("example", "tower"), 0),
                    ((MonumentAPI.MonumentAPIImpl) MonumentAPI.getInstance()).getWeights());
        }
    }

    @Test
    void researchUnlockNeedsBothCostsAndANewTechnology() {
        try (Game game = Game.start(run, "--op", "Alice")) {
            // 60 scrap and 1 fragment are not enough; the failed unlock leaves both stacks
            // untouched, as the inventory check below proves.
            game.run("Alice /nation create Iron", "Alice give scrap 60", "Alice give tech_fragment 1");
            ResourceLocation ballistics = ResourceLocation.fromNamespaceAndPath("kingdoms", "basic_ballistics");
            ResearchAPI research = ResearchAPI.getInstance();
            assertFalse(research.unlockResearch(player("Alice"), ballistics));
            assertTrue(game.run("Alice inv").contains("slot 0: 60 [Scrap]\nAlice slot 1: 1 [Tech Fragment]"));
            // With 1 + 3 = 4 fragments the unlock succeeds. A second attempt is refused because
            // the node is already researched, and an unknown id is refused too.
            game.run("Alice give tech_fragment 3");
            assertTrue(research.unlockResearch(player("Alice"), ballistics));
            assertFalse(research.unlockResearch(player("Alice"), ballistics));
            assertFalse(research.unlockResearch(player("Alice"), ResourceLocation.fromNamespaceAndPath("kingdoms", "no_such_node")));
        }
    }

    @Test
    void positionProtectionLetsOperatorsMembersAndWarEnemiesThrough() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            // Alice claims the origin chunk, which holds 3 64 3, and Bob claims from 100 64 8,
            // which holds `bobsLand`.
            game.run("Alice /nation create \"Iron Crown\"", "Alice /nation claim", "Bob /nation create Harbor",
                    "Bob tp 100 64 8", "Bob /nation claim");
            NationAPI nations = NationAPI.getInstance();
            ServerLevel level = Launcher.server().overworld();
            BlockPos alicesLand = new BlockPos(3, 64, 3);
            BlockPos bobsLand = new BlockPos(100, 64, 8);
            // Alice passes on Bob's land as the operator case, while Carol, started the same way,
            // is still blocked further down.
            assertFalse(nations.isPositionProtected(level, bobsLand, player("Alice")), "operator");
            assertFalse(nations.isPositionProtected(level, bobsLand, player("Bob")), "own nation");
            assertFalse(nations.isPositionProtected(level, new BlockPos(500, 64, 500), player("Bob")), "unclaimed");
            assertTrue(nations.isPositionProtected(level, alicesLand, player("Bob")), "foreign nation");
            assertTrue(nations.isPositionProtected(level, alicesLand, player("Carol")), "no nation");
            // Declaring war lets Bob into Iron Crown's land, but Carol, who has no nation, stays
            // blocked.
            game.run("Bob /nation declare-war \"Iron Crown\"");
            assertFalse(nations.isPositionProtected(level, alicesLand, player("Bob")), "at war");
            assertTrue(nations.isPositionProtected(level, alicesLand, player("Carol")), "no nation, at war with nobody");
        }
    }
}
