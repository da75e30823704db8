/*
 * Exercises the nation dashboard and the founding wizard through the console's client verbs. Each
 * test starts a fresh game in its own temporary directory and checks both the printed screen text
 * and the nation state held by NationManager. The static helpers has and uuid are shared with the
 * other client tests.
 */
package org.dorvovan.kingdoms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Stream;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.nation.Nation;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.NationSync;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The nation dashboard and the founding wizard, driven through the console's client verbs. */
class DashboardTest {

    @TempDir
    Path run;

    /**
     * Every fragment must occur somewhere in the output; their order is not checked, and a failure
     * prints the missing fragment followed by the whole output.
     */
    static void has(String out, String... parts) {
        Stream.of(parts).forEach(part -> assertTrue(out.contains(part), part + " in:\n" + out));
    }

    static UUID uuid(String name) {
        // Works only while a game is running and the player is online; getPlayerByName gives null
        // for an unknown name, so the call then fails.
        return Launcher.server().getPlayerList().getPlayerByName(name).getUUID();
    }

    @Test
    void inventoryButtonOpensTheDashboard() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Hovering the inventory screen at that point brings up the dashboard button's
            // tooltip, and clicking the ⚔ button opens the dashboard, which offers founding to a
            // player without a nation.
            String out = game.run("Alice inventory", "Alice hover 113,58", "Alice screen", "Alice click ⚔", "Alice screen");
            has(out,
                    "[Alice screen] Crafting (InventoryScreen)\n  Crafting\n  ⚔\n  Inventory\n  tooltip: Nation Dashboard",
                    "[Alice screen open] Nation Command Dashboard (NationDashboardScreen)",
                    "  You are not part of any nation\n  Create a nation to begin your empire\n  CREATE NATION");
        }
    }

    @Test
    void royalCharterWizardFoundsTheNationAndConsumesTheCharter() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The wizard runs in order: use the held charter, type the name, make the click at
            // that point, pass both CONTINUE steps and ratify. A screen dump is taken after each
            // stage so its text can be checked.
            String out = game.run("Alice hold royal_charter", "Alice useitem", "Alice type Iron Crown", "Alice screen",
                    "Alice click 328,135", "Alice click CONTINUE", "Alice screen", "Alice click CONTINUE", "Alice screen",
                    "Alice click RATIFY CHARTER", "Alice screen");
            has(out, "  Iron Crown|\n  Identity available.", "  ROYAL CHARTER | CAPITAL CHUNK\n  READY | 0, 0",
                    "  Founder and Nation Leader: Alice\n  Founding capital chunk: 0, 0",
                    "[Alice action bar] Nation founded. Your current chunk is now the national capital.",
                    "  Nation: Iron Crown\n  ⚖ Rank: Nation Leader (Highest Authority)");
            // The nation id is the lowercased name with an underscore for the space, and it is the
            // key NationManager looks nations up by.
            Nation nation = NationManager.getNation("iron_crown").orElseThrow();
            assertEquals(0xC0392B, nation.getColorHex());
            // Founding claims the chunk the player stands in; at the start position that is
            // overworld chunk 0, 0.
            assertEquals("iron_crown", NationManager.getNationOwnerOfChunk("minecraft:overworld", 0, 0).orElseThrow());
            // The empty inventory listing shows the charter was used up by ratifying.
            assertEquals("", game.run("Alice inv"));
        }
    }

    @Test
    void statusTabClaimsTheChunkAndOpensTheAlerts() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The teleport puts the player in chunk 4, 0 (70 / 16 rounds down to 4, 2 / 16 to 0),
            // which CLAIM CHUNK then claims.
            game.run("Alice /nation create Iron", "Alice tp 70 64 2");
            String out = game.run("Alice inventory", "Alice click ⚔", "Alice click CLAIM CHUNK", "Alice click ALERT CENTER", "Alice screen");
            has(out, "[Alice action bar] Chunk claimed!");
            assertEquals("iron", NationManager.getNationOwnerOfChunk("minecraft:overworld", 4, 0).orElseThrow());
            has(out, "  NATIONAL ALERT CENTER\n  All reports acknowledged | ACKNOWLEDGE ALL");
        }
    }

    @Test
    void provinceTabGovernsAndGarrisonsTheProvince() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice /nation create Iron", "Alice place 2 64 2 command_center", "Alice /nation invite Bob",
                    "Bob /nation accept iron");
            // The rank is set directly because governors must hold Officer rank or higher, and an
            // accepted invitation only makes a Recruit.
            NationManager.getNation("iron").orElseThrow().setMemberRank(uuid("Bob"), Nation.Rank.OFFICER);
            String out = game.run("Alice inventory", "Alice click ⚔", "Alice click Province", "Alice click Capital Province", "Alice screen",
                    "Alice click APPOINT", "Alice click VACATE", "Alice click 200,230");
            has(out, "  < | Bob | >", "[Alice action bar] Governor appointed.\n",
                    "[Alice action bar] Province governorship vacated.");
            // The 16 backspaces match the 16 characters of "Capital Province", the name shown
            // before renaming, so the typed name replaces it entirely.
            out = game.run(Stream.concat(Collections.nCopies(16, "Alice key BACKSPACE").stream(), Stream.of(
                    "Alice type Ironholm", "Alice click RENAME", "Alice click GARRISON", "Alice click A OFF",
                    "Alice click PATROL", "Alice click DEPLOY", "Alice screen", "Alice click STAND DOWN", "Alice click GUARD")).toArray(String[]::new));
            has(out, "[Alice action bar] Province renamed.", "[Alice action bar] Garrison squad assignment updated.",
                    "[Alice action bar] Garrison posture updated. Deploy to issue the new orders.",
                    "[Alice action bar] Mobile garrison deployed.",
                    "  Ironholm\n  MOBILE GARRISON DEPLOYED", "  A  ON | B OFF | C OFF",
                    "[Alice action bar] Mobile garrison stood down.");
            // After STAND DOWN, no tactical orders are left for the nation, although the
            // deployment earlier was accepted.
            assertEquals(0, NationManager.getTacticalOrders("iron").size());
            assertEquals("GUARD", NationManager.getNation("iron").orElseThrow().getProvinces().values().iterator().next()
                    .getGarrisonPosture().name());
        }
    }

    @Test
    void foreignAndOpsTabsWageAndEndTheWar() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The second player founds his nation far from the first one's capital chunk, because
            // a founding capital must be in an unclaimed chunk.
            game.run("Alice /nation create Iron", "Bob tp 200 64 200", "Bob /nation create Bronze");
            String out = game.run("Alice inventory", "Alice click ⚔", "Alice click Foreign", "Alice click Bronze", "Alice screen", "Alice click DECLARE WAR",
                    "Alice click OFFER / ACCEPT PEACE", "Alice click Ops", "Alice click FULL RECORD", "Alice screen",
                    "Alice click CLOSE", "Alice click SURRENDER CAMPAIGN", "Alice screen");
            // The action bar names the target by its nation id, lowercase, while the relations
            // list shows the display name.
            has(out, "  DIPLOMATIC RELATIONS\n  Bronze | [NEUTRAL]", "[Alice action bar] War declared against bronze",
                    "[Alice action bar] Peace offer sent.",
                    "  NATIONAL GOVERNMENT RECORD", "| DIPLOMACY | National Command: De",
                    "[Alice action bar] Your nation surrendered.",
                    "  No active campaign\n  GOVERNMENT RECORD\n  [DIPLOMACY] National Command: Campaign ended ...");
        }
    }

    @Test
    void rosterTabManagesMembers() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            game.run("Alice /nation create Iron", "Alice /nation invite Carol", "Carol /nation accept iron");
            String out = game.run("Alice inventory", "Alice click ⚔", "Alice click Roster", "Alice click Online player name...", "Alice type Bob",
                    "Alice click SEND INVITE", "Bob /nation accept iron");
            has(out, "[Alice action bar] Invitation sent to Bob.");
            // Ending the probation lets PROMOTE succeed, since a Recruit is otherwise held for a
            // 10-minute probation. syncAll then pushes the changed nation to the client so the
            // dashboard sees it.
            NationManager.getNation("iron").orElseThrow().setProbationUntil(uuid("Bob"), 0);
            NationSync.syncAll(Launcher.server());
            // Clicking PROMOTE and then DEMOTE moves Bob from Recruit to Soldier and back. His
            // removal is cancelled and Carol's is confirmed, and the leadership transfer to Bob is
            // confirmed last, so the final checks see Bob as leader and Carol gone.
            out = game.run("Alice click Bob", "Alice click PROMOTE", "Alice click DEMOTE", "Alice click DESIGNATE SUCCESSOR",
                    "Alice click REMOVE MEMBER", "Alice screen", "Alice click CANCEL", "Alice click Carol",
                    "Alice click REMOVE MEMBER", "Alice click CONFIRM", "Alice click Bob", "Alice click TRANSFER LEADERSHIP",
                    "Alice screen", "Alice click CONFIRM");
            has(out, "[Alice action bar] Member is now Soldier.", "[Alice action bar] Member is now Recruit.",
                    "[Alice action bar] Emergency successor designated.",
                    "  CONFIRM GOVERNMENT ACTION", "  Remove Bob from the nation?",
                    "[Alice action bar] Member removed from the nation.", "  Transfer full national authority t...",
                    "[Alice action bar] Leadership transferred. You are now a Marshal.");
            Nation nation = NationManager.getNation("iron").orElseThrow();
            assertEquals(uuid("Bob"), nation.getLeaderUUID());
            assertFalse(nation.isMember(uuid("Carol")));
        }
    }

    @Test
    void alertsTabRespondsResolvesAndDismisses() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The first break raises the alert that is answered and resolved. The second break,
            // made after the resolve, raises a fresh alert so that one can be dismissed.
            game.run("Alice /nation create Iron", "Alice place 2 64 2 command_center", "Bob break 5 63 5");
            String out = game.run("Alice inventory", "Alice click ⚔", "Alice click Alerts", "Alice click Unauthorized", "Alice click SQ ALL",
                    "Alice click RESPOND", "Alice click ACKNOWLEDGE ALL", "Alice screen", "Alice click RESOLVE",
                    "Bob break 20 63 5", "Alice click Unauthorized", "Alice click DISMISS", "Alice screen");
            has(out, "[Alice] [WARNING] Unauthorized border activity - Bob attempted a protected action in chunk 0, 0",
                    "[Alice action bar] Defense order dispatched to the alert location.");
            assertEquals("DEFEND", NationManager.getTacticalOrders("iron").getFirst().type().name());
            assertEquals(1, NationManager.getTacticalOrders("iron").getFirst().squad());
            has(out,
                    "  All reports acknowledged | ACKNOWLEDGE ALL", "  [RESPONDING | Capital Province",
                    "  [DISMISSED | Capital Province | BORDER]", "  [RESOLVED | Capital Province | BORDER]");
        }
    }

    @Test
    void invitationIsDeclinedAndAccepted() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            // Both other nations invite the same player; the dashboard shows the Bronze invitation
            // first, so declining it leaves Copper's to be accepted.
            game.run("Bob tp 200 64 200", "Bob /nation create Bronze", "Carol /nation create Copper",
                    "Bob /nation invite Alice", "Carol /nation invite Alice");
            String out = game.run("Alice inventory", "Alice click ⚔", "Alice screen", "Alice click DECLINE", "Alice click ACCEPT AS RECRUIT", "Alice screen");
            has(out, "  PENDING NATIONAL INVITATION\n  Bronze\n  Invited by Bob | expires in 1",
                    "[Alice action bar] Invitation declined.",
                    "[Alice action bar] Invitation accepted. You joined as a Recruit.",
                    "  Nation: Copper\n  ⚖ Rank: Recruit");
        }
    }
}
