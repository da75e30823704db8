/*
 * Runs each /nation command through a started game and checks the chat lines it prints, plus the
 * NationManager, Nation and ClientNationData state behind them. Each test starts a Game in its own
 * temp directory with the named players, and replies come back tagged with the player's name, such
 * as [Alice]. has fails with the whole output when an expected line is missing, and player looks a
 * joined player up by name on the running server. Two tests restart the game on the same directory
 * to check what the saved nation file brings back.
 */
package org.dorvovan.kingdoms.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;

import org.dorvovan.kingdoms.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Each /nation job run through the console as the README's start command runs it. */
class NationJobsTest {
    @TempDir
    Path run;

    /**
     * Each line is matched as a substring, so a line may sit inside a longer reply, and the lines
     * may appear in any order.
     */
    static void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing <" + line + "> in:\n" + out);
        }
    }

    /**
     * getPlayerByName gives null for a name that is not logged in, so only joined players can be
     * looked up here.
     */
    static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    @Test
    void helpListIntegrationsInfoRanks() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Before any nation exists, list, info and ranks each report the empty state, and both
            // integrations report FALLBACK.
            has(game.run("Alice /nation help", "Alice /nation list", "Alice /nation integrations", "Alice /nation info",
                    "Alice /nation ranks"), "[Alice] --- Kingdoms Nation Commands ---", "/nation surrender <target>",
                    "[Alice] No nations exist yet.", "TACZ weapons/loadouts: FALLBACK", "Superb vehicles/logistics: FALLBACK",
                    "[Alice] You are currently unaligned.", "[Alice] You are not in a nation.");
            // A quoted name keeps its space; the new nation has its creator as leader and sole
            // member, with no claims.
            has(game.run("Alice /nation create \"Iron Crown\"", "Alice /nation info", "Alice /nation ranks", "Alice /nation list"),
                    "Leader: Alice\nYour Rank: Nation Leader\nMembers: 1\nClaims: 0", "[Alice] --- Iron Crown Hierarchy ---\n"
                            + "Nation Leader: Alice (You)", " - Iron Crown [1 members, 0 claims]");
        }
    }

    @Test
    void createAndItsRefusals() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice /nation create \"Iron Crown\"", "Alice /nation create Other",
                    "Bob /nation create \"Iron Crown\"", "Bob /nation create ab", "Bob /nation create " + "x".repeat(33),
                    "Bob /nation create \"Bad$Name\"");
            has(out, "[Alice] Successfully created nation: Iron Crown",
                    "[Alice] Failed to create nation. Name taken or you are already in a nation.");
            // A split with limit -1 keeps trailing empty pieces, so the piece count minus one
            // counts occurrences: "ab" and the 33-character name give the two length refusals.
            assertEquals(2, out.split("\\[Bob] Nation name must be between 3 and 32 characters.", -1).length - 1, out);
            // The three failures are Alice's second nation, Bob's taken name, and Bob's name with
            // a $, which passes the length check but not the character rule.
            assertEquals(3, out.split("Failed to create nation", -1).length - 1, out);
        }
    }

    @Test
    void claimAndUnclaim() {
        try (Game game = Game.start(run, "--op", "Alice", "Carol")) {
            // Placing the command center at 8, 64, 8 makes chunk 0, 0 the capital, which is looked
            // up next by the lowercase id iron_crown.
            game.run("Alice /nation create \"Iron Crown\"", "Alice place 8 64 8 command_center", "Carol /nation create \"Red Banner\"");
            assertTrue(NationManager.isCapitalChunk("iron_crown", "minecraft:overworld", 0, 0));
            // Chunk coordinates are block coordinates divided by 16: 20, 20 is chunk 1, 1, refused
            // to Carol; 200, 0 is chunk 12, 0, which Carol then holds against Alice; 24, 8 is
            // chunk 1, 0, an Iron Crown chunk that Alice may give up.
            has(game.run("Alice tp 8 64 8", "Alice /nation unclaim", "Carol tp 20 64 20", "Carol /nation claim",
                    "Carol tp 200 64 0", "Carol /nation claim", "Alice tp 24 64 8", "Alice /nation unclaim",
                    "Alice tp 200 64 0", "Alice /nation unclaim"),
                    "[Alice] Your nation does not own this chunk.", "[Carol] Chunk already claimed or claim is on cooldown.",
                    "[Carol] Chunk [12, 0] claimed for Red Banner", "[Alice] Chunk [1, 0] unclaimed.");
            // The unclaim tried at 8, 64, 8 leaves the capital chunk owned; orElseThrow fails the
            // test if a chunk has no owner.
            assertEquals("iron_crown", NationManager.getNationOwnerOfChunk("minecraft:overworld", 0, 0).orElseThrow());
            assertEquals("red_banner", NationManager.getNationOwnerOfChunk("minecraft:overworld", 12, 0).orElseThrow());
        }
    }

    @Test
    void membershipInvitationsAndRanks() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Dave")) {
            // Accept and decline take either the display name Iron-Crown or the id iron_crown; the
            // decline removes the invitation, so the next accept finds none and a third invite is
            // needed.
            has(game.run("Alice /nation create Iron-Crown", "Alice /nation invite Bob", "Alice /nation invite Bob",
                    "Bob /nation decline Iron-Crown", "Bob /nation accept iron_crown", "Alice /nation invite Bob",
                    "Bob /nation accept Iron-Crown", "Alice /nation promote Bob"),
                    "[Alice] Invitation sent to Bob.", "[Bob] Iron-Crown invited you. Open Nation Command or use /nation accept iron_crown",
                    "[Alice] That invitation is already pending.", "[Bob] Invitation declined.",
                    "[Bob] No invitation from that nation was found.", "[Bob] You joined Iron-Crown as a Recruit.",
                    "[Alice] That Recruit must complete the 10-minute probation period.");
            // Probation ends are wall-clock milliseconds, so an end of 1 is long past and lifts
            // the 10-minute wait at once.
            NationManager.getNation("iron_crown").orElseThrow().setProbationUntil(player("Bob").getUUID(), 1L);
            // Each promote moves Bob one rank, from Recruit to Soldier to Officer; as an Officer
            // he may kick the Recruit Dave but not demote the leader.
            has(game.run("Alice /nation promote Bob", "Alice /nation promote Bob", "Alice /nation invite Dave",
                    "Dave /nation accept iron_crown", "Bob /nation kick Dave", "Bob /nation demote Alice",
                    "Alice /nation demote Bob", "Alice /nation successor Bob", "Alice /nation leave"),
                    "[Alice] Bob is now Soldier.", "[Alice] Bob is now Officer.", "[Bob] Your nation rank is now Officer.",
                    "[Bob] Removed Dave from Iron-Crown", "[Bob] You cannot change the rank of an equal or superior member.",
                    "[Bob] Your nation rank is now Soldier.", "[Alice] Bob is now the designated successor.",
                    "[Alice] Leaders must disband the nation or transfer leadership before leaving.");
            // After the transfer the old leader drops to Marshal and may leave, and the new
            // leader's disband leaves no nations.
            has(game.run("Alice /nation transfer Bob", "Bob /nation ranks", "Alice /nation leave", "Bob /nation disband",
                    "Bob /nation list"), "[Alice] Leadership transferred to Bob. You are now a Marshal.",
                    "[Bob] You are now the Nation Leader of Iron-Crown.", "Nation Leader: Bob (You)\nMarshal: Alice",
                    "[Alice] You have left Iron-Crown", "[Bob] Disbanded nation: Iron-Crown", "[Bob] No nations exist yet.");
        }
    }

    @Test
    void warPeaceAndSurrender() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol", "Dave")) {
            game.run("Alice /nation create \"Iron Crown\"", "Carol /nation create \"Red Banner\"",
                    "Bob /nation create \"Green Vale\"", "Dave /nation create \"Blue Host\"");
            // The first declaration takes the quoted display name and the reply names the target
            // by its id; the second, by id, is refused while that war stands. Peace needs both
            // leaders: the first make-peace only offers, and the second accepts it and starts a
            // 30-minute ceasefire, after which Carol's declaration is refused.
            has(game.run("Alice /nation declare-war \"Red Banner\"", "Alice /nation declare-war red_banner",
                    "Carol /nation war-status", "Alice /nation make-peace red_banner", "Carol /nation make-peace iron_crown",
                    "Alice /nation war-status", "Carol /nation declare-war iron_crown"),
                    "[Alice] WAR DECLARED between Iron Crown and red_banner",
                    "[Alice] Failed to declare war. Check target nation name or war cooldown.",
                    "[Carol] --- War Campaign vs Iron Crown ---\nScore: 0 - 0\nCapital assault threshold: 100\n"
                            + "Enemy capital: LOCKED\nYour capital: SECURE",
                    "[Carol] Iron Crown offers peace to Red Banner.", "[Alice] Peace offer sent to red_banner. Their leader must accept it.",
                    "[Alice] Iron Crown and Red Banner have made peace. A ceasefire holds for 30 minutes.",
                    "[Carol] Peace accepted. A ceasefire is now active.", "[Alice] Your nation has no active war campaign.",
                    "[Carol] Failed to declare war.");
            // A surrender ends the war with the other side as victor, and a second one finds no
            // active war.
            has(game.run("Dave /nation declare-war green_vale", "Bob /nation surrender blue_host", "Bob /nation surrender blue_host"),
                    "[Bob] The war between Blue Host and Green Vale is over: Blue Host is victorious by surrender.",
                    "[Bob] Your nation has surrendered. A ceasefire is now active.", "[Bob] No active war against that nation.");
        }
    }

    @Test
    void loginLogoutNamesAndSuccession() throws Exception {
        UUID alice;
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice /nation create \"Iron Crown\"", "Alice /nation invite Bob", "Bob /nation accept iron_crown",
                    "Alice /nation successor Bob");
            alice = player("Alice").getUUID();
            // A member's display name carries the rank, and the tab list name puts the nation's
            // display name in front of that.
            assertEquals("[Nation Leader] Alice", player("Alice").getDisplayName().getString());
            assertEquals("[Iron Crown] [Nation Leader] Alice", player("Alice").getTabListDisplayName().getString());
            Nation nation = NationManager.getNation("iron_crown").orElseThrow();
            UUID bob = player("Bob").getUUID();
            // A last-active of 1 ms makes any update visible: logout and then login must each
            // stamp a newer time.
            nation.setLastActive(bob, 1L);
            has(game.run("logout Bob"), "[Recruit] Bob left the game");
            assertTrue(nation.getLastActive(bob) > 1L);
            nation.setLastActive(bob, 1L);
            has(game.run("login Bob"), "[Recruit] Bob joined the game");
            assertTrue(nation.getLastActive(bob) > 1L);
        }
        Path file = run.resolve("world/data/kingdoms_nations.dat");
        // The saved file is text that TagParser reads back into a tag tree.
        CompoundTag saved = TagParser.parseTag(Files.readString(file));
        // The 10 passed to getList is the NBT compound type id, so both lists are read as
        // compounds.
        ListTag activity = saved.getCompound("data").getList("Nations", 10).getCompound(0).getList("MemberActivity", 10);
        for (int i = 0; i < activity.size(); i++) {
            if (activity.getCompound(i).getUUID("Member").equals(alice)) {
                // Backdating Alice's activity a minute past the inactivity limit is what lets Bob,
                // her successor, take over on his next login.
                activity.getCompound(i).putLong("LastActive", System.currentTimeMillis() - NationManager.LEADER_INACTIVITY_MS - 60_000L);
            }
        }
        Files.writeString(file, saved.toString());
        // Only Carol joins at start, so Bob's login runs the succession check before Alice returns
        // as a Marshal.
        try (Game game = Game.start(run, "Carol")) {
            has(game.run("login Bob", "Bob /nation info", "login Alice"), "[Bob] You assumed national leadership under the emergency succession charter.",
                    "[Bob] --- Nation: Iron Crown ---\nLeader: Bob", "[Marshal] Alice joined the game");
        }
    }

    @Test
    void theLocalClientHoldsEachSnapshot() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Bob /nation create \"Red Banner\"", "Bob /nation invite Alice");
            // ClientNationData is read right after each run call, so each change has reached the
            // client snapshot by the time the call returns.
            assertEquals("Red Banner", ClientNationData.getInvitations().getFirst().nationName());
            game.run("Alice /nation accept red_banner");
            assertEquals("RECRUIT", ClientNationData.getPlayerNation().orElseThrow().viewerRank());
            assertTrue(ClientNationData.getInvitations().isEmpty());
            NationManager.getNation("red_banner").orElseThrow().setProbationUntil(player("Alice").getUUID(), 1L);
            game.run("Bob /nation promote Alice", "Bob /nation claim");
            assertEquals("SOLDIER", ClientNationData.getPlayerNation().orElseThrow().viewerRank());
            // Bob's single claim shows as a territory size of 1 in Alice's snapshot.
            assertEquals(1, ClientNationData.getPlayerNation().orElseThrow().territorySize());
            game.run("Bob /nation kick Alice");
            // After the kick Alice is out of the nation, but the name list still holds red_banner
            // until the disband empties it.
            assertFalse(ClientNationData.isInNation());
            assertEquals("Red Banner", ClientNationData.getAllNationNames().get("red_banner"));
            game.run("Bob /nation disband");
            assertTrue(ClientNationData.getAllNationNames().isEmpty());
        }
    }

    @Test
    void nationsComeBackAfterARestart() {
        String[] players = {"--op", "Alice", "Bob", "Carol", "Dave"};
        try (Game game = Game.start(run, players)) {
            // The command center gives the nation 49 claims, chunk 3, 3 among them, and Dave's
            // invitation is left pending across the restart.
            game.run("Alice /nation create \"Iron Crown\"", "Alice place 8 64 8 command_center", "Alice /nation invite Bob",
                    "Bob /nation accept iron_crown", "Alice /nation successor Bob", "Alice /nation invite Dave",
                    "Carol /nation create \"Red Banner\"", "Alice /nation declare-war red_banner", "save", "stop");
        }
        try (Game game = Game.start(run, players)) {
            // Dave can only join because the pending invitation was saved and loaded with the
            // nations.
            has(game.run("Alice /nation info", "Alice /nation ranks", "Alice /nation war-status", "Dave /nation accept iron_crown"),
                    "Members: 2\nClaims: 49\nAlert Level: WARTIME", "Nation Leader: Alice (You)\nRecruit: Bob",
                    "[Alice] --- War Campaign vs Red Banner ---", "[Dave] You joined Iron Crown as a Recruit.");
            Nation nation = NationManager.getNation("iron_crown").orElseThrow();
            assertEquals(player("Bob").getUUID(), nation.getSuccessorUUID());
            assertTrue(nation.isCapital("minecraft:overworld", 0, 0));
            assertEquals("iron_crown", NationManager.getNationOwnerOfChunk("minecraft:overworld", 3, 3).orElseThrow());
            game.run("Carol /nation make-peace iron_crown", "Alice /nation make-peace red_banner", "save", "stop");
        }
        try (Game game = Game.start(run, players)) {
            // The campaign is kept after the peace, so it is still found after the second restart,
            // with its ceasefire still running.
            assertTrue(NationManager.getCampaign("iron_crown", "red_banner").orElseThrow()
                    .isCeasefireActive(System.currentTimeMillis()));
            has(game.run("Alice /nation war-status"), "[Alice] Your nation has no active war campaign.");
        }
    }
}
