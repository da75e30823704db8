/*
 * Checks how command-center claims guard land. It covers the claim count and province data a
 * command center writes, and who may break, place, use or hit blocks inside a claim. It covers how
 * war lets a warring nation's members break enemy blocks and score for enemy facilities while the
 * capital stays locked. It also covers which claimed blocks an explosion removes, judged by who
 * set it off. Each test starts a fresh Game in its own temporary folder and closes it afterwards;
 * twoNations is also used by UnprotectedTerritoryTest.
 */
package org.dorvovan.kingdoms.territory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.dorvovan.kingdoms.Config;
import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.entity.projectile.SpectralSwordEntity;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationProvince;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class TerritoryTest {
    static final String DIM = "minecraft:overworld";

    @TempDir
    Path run;

    /** Avalon (Alice, with Bob as a member) holds the 7x7 chunks around 8 64 8; Carthage (Carol) those around 168 64 8. */
    static Game twoNations(Path run) {
        // Olga follows --op and acts as operator; Dave joins no nation and so is the outsider.
        Game game = Game.start(run, "Alice", "Bob", "Carol", "Dave", "--op", "Olga");
        game.run("Alice /nation create Avalon", "Alice /nation invite Bob", "Bob /nation accept avalon",
                "Carol /nation create Carthage", "Alice place 8 64 8 command_center", "Carol place 168 64 8 command_center");
        return game;
    }

    /**
     * Gives -1 while no Avalon-Carthage campaign exists.
     */
    static int score(String nation) {
        return NationManager.getCampaign("avalon", "carthage").map(c -> c.getScore(nation)).orElse(-1);
    }

    @Test
    void commandCenterBindsClaimsAndGoesOfflineWhenBroken() {
        try (Game game = twoNations(run)) {
            // The default claim reaches 3 chunks each way, so 7 x 7 = 49. The center at 40 64 8
            // lies in chunk 2, inside Avalon's claim, and becomes a second, non-capital province.
            String out = game.run("Alice /nation info", "block 8 64 8", "Alice place 40 64 8 command_center", "block 40 64 8");
            assertTrue(out.contains("Claims: 49"), out);
            assertTrue(out.contains("OwningNation:\"avalon\"") && out.contains("PrimaryCapital:1b"), out);
            assertTrue(out.contains("PrimaryCapital:0b"), out);
            assertTrue(NationManager.isCapitalChunk("avalon", DIM, 0, 0));
            // Provinces are keyed by dimension and chunk, as "minecraft:overworld@0,0".
            NationProvince capital = NationManager.getNation("avalon").flatMap(n -> n.getProvince(DIM + "@0,0")).orElseThrow();
            assertTrue(capital.isCapital() && capital.isCommandCenterActive());
            assertEquals("Province 2", NationManager.findProvince("avalon", DIM, 40, 8).map(NationProvince::getName).orElse(""));

            // Alice may break her own center; the province remains but its command goes offline.
            assertTrue(game.run("Alice break 8 64 8").contains("Alice break 8, 64, 8: broken"));
            assertFalse(capital.isCommandCenterActive());
            assertFalse(NationManager.isProvinceCommandOperational("avalon", DIM, new BlockPos(8, 64, 8)));
        }
    }

    @Test
    void outsidersAreRefusedWhileMembersOperatorsAndUnclaimedLandAreOpen() {
        try (Game game = twoNations(run)) {
            // Dave tries four actions inside Avalon's claim. Bob as member, Olga as operator and
            // Dave at x 80 (chunk 5, outside chunks -3..3) all succeed.
            String out = game.run("Dave break 9 63 9", "Dave place 9 64 9 stone", "Dave use 8 64 8", "Dave hit 10 63 10",
                    "Bob break 9 63 9", "Olga break 10 63 10", "Dave break 80 63 8");
            for (String refused : new String[] {"Dave break 9, 63, 9: refused", "Dave place stone at 9, 64, 9: FAIL",
                    "Dave use 8, 64, 8: FAIL", "Dave hit 10, 63, 10: refused"}) {
                assertTrue(out.contains(refused), out);
            }
            // split with limit -1 keeps trailing empty pieces, so pieces minus one counts matches.
            // Each of the four refusals shows the action bar, but Alice gets the border alert only
            // once.
            assertEquals(4, out.split("\\[Dave action bar] Territory protected by Avalon", -1).length - 1, out);
            assertEquals(1, out.split("\\[Alice] \\[NATIONAL ALERT] Unauthorized border activity - Dave", -1).length - 1, out);
            assertTrue(out.contains("Bob break 9, 63, 9: broken") && out.contains("Olga break 10, 63, 10: broken")
                    && out.contains("Dave break 80, 63, 8: broken"), out);

            // a placement that reaches the place event (the right click let through) is refused there too
            ServerLevel level = Launcher.server().overworld();
            // Posting the event straight to the NeoForge bus tests the place handler by itself,
            // apart from the right-click check.
            BlockEvent.EntityPlaceEvent place = new BlockEvent.EntityPlaceEvent(level, new BlockPos(9, 64, 9),
                    Blocks.STONE.defaultBlockState(), Launcher.server().getPlayerList().getPlayerByName("Dave"));
            assertTrue(NeoForge.EVENT_BUS.post(place).isCanceled());

            // a fall inside the claim still hurts him
            game.run("Dave tp 20 74 20", "tick 40");
            // Protection must not cancel Dave's own fall damage, so his health drops below the
            // full 20.
            assertTrue(Launcher.server().getPlayerList().getPlayerByName("Dave").getHealth() < 20.0F);
        }
    }

    @Test
    void warBreakingScoresEnemyFacilitiesAndTheCapitalStaysLocked() {
        try (Game game = twoNations(run)) {
            game.run("Alice /nation declare-war Carthage");
            // At war, Avalon's members may break in Carthage's claim, but Dave, who has no nation,
            // is still refused.
            assertTrue(game.run("Alice break 170 63 8").contains("broken"));
            assertTrue(game.run("Dave break 171 63 8").contains("refused"));
            // Config is static and shared, so the finally restores it even when the assert fails,
            // leaving later tests unaffected.
            Config.allowWarBreaking = false;
            try {
                assertTrue(game.run("Alice break 172 63 8").contains("refused"));
            } finally {
                Config.allowWarBreaking = true;
            }

            Map<String, Integer> multipliers = Map.ofEntries(Map.entry("power_plant", 2), Map.entry("missile_factory", 2),
                    Map.entry("command_center", 2), Map.entry("supply_depot", 1), Map.entry("radar_station", 1),
                    Map.entry("weapons_factory", 1), Map.entry("vehicle_factory", 1), Map.entry("oil_refinery", 1),
                    Map.entry("research_laboratory", 1), Map.entry("stone", 0));
            // Each facility goes 2 blocks further east, from 178 to 196, all inside Carthage's
            // chunks 7..13. A fresh spot per entry avoids the 5-second alert hold, whatever order
            // Map.ofEntries iterates in.
            int x = 176;
            for (Map.Entry<String, Integer> facility : multipliers.entrySet()) {
                int before = score("avalon");
                x += 2; // the INDUSTRY alert is kept once per position for 5 s
                String out = game.run("Carol place " + x + " 64 8 " + facility.getKey(), "Alice break " + x + " 64 8");
                // Score rises by warScoreInfrastructure times the multiplier, so stone adds
                // nothing.
                assertEquals(before + Config.warScoreInfrastructure * facility.getValue(), score("avalon"), facility.getKey());
                // Multiplier 2 gives the strategic alert, 1 the national alert and 0 no alert.
                String alert = facility.getValue() == 2 ? "Strategic facility destroyed" : "National facility destroyed";
                assertEquals(facility.getValue() > 0, out.contains("[Carol] [NATIONAL ALERT] " + alert + " - Avalon destroyed"), out);
            }
            assertEquals(0, score("carthage"));

            // Below the default score of 100 that the message names, the capital center stays
            // locked. The alert still fires and the block remains.
            String out = game.run("Alice break 168 64 8", "block 168 64 8");
            assertTrue(out.contains("[Carol] [NATIONAL ALERT] CAPITAL UNDER ATTACK - Avalon forces are striking the primary Command Center"), out);
            assertTrue(out.contains("[Alice action bar] This capital cannot be besieged until your war score reaches 100.")
                    && out.contains("Alice break 168, 64, 8: refused") && out.contains("kingdoms:command_center"), out);
        }
    }

    @Test
    void explosionsKeepOnlyTheClaimedBlocksTheirSourceMayNotBreak() {
        try (Game game = twoNations(run)) {
            ServerLevel level = Launcher.server().overworld();
            // chunk x 3 (blocks 48..63) is Avalon's, x 4 is unclaimed
            level.explode(null, 64, 63.5, 8.5, 2.5F, false, Level.ExplosionInteraction.BLOCK);
            assertFalse(level.getBlockState(new BlockPos(63, 63, 8)).isAir());
            assertTrue(level.getBlockState(new BlockPos(64, 63, 8)).isAir());
            // The operator's blast breaks claimed land; the outsider Dave's blast below does not.
            level.explode(Launcher.server().getPlayerList().getPlayerByName("Olga"), 60, 63.5, 24.5, 2.5F, false,
                    Level.ExplosionInteraction.BLOCK);
            assertTrue(level.getBlockState(new BlockPos(60, 63, 24)).isAir());
            level.explode(Launcher.server().getPlayerList().getPlayerByName("Dave"), 60, 63.5, 40.5, 2.5F, false,
                    Level.ExplosionInteraction.BLOCK);
            assertFalse(level.getBlockState(new BlockPos(60, 63, 40)).isAir());
            // a blast set off by Bob's projectile is his: it breaks his own nation's land
            level.explode(SpectralSwordEntity.create(level, Launcher.server().getPlayerList().getPlayerByName("Bob"),
                    new Vec3(60.5, 70, 56.5), new Vec3(0, -1, 0), 1.0F, 1.0F, 10), 60, 63.5, 56.5, 2.5F, false,
                    Level.ExplosionInteraction.BLOCK);
            assertTrue(level.getBlockState(new BlockPos(60, 63, 56)).isAir());
        }
    }
}
