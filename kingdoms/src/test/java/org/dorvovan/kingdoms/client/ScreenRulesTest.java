/*
 * Checks which nation, order and map requests the server accepts and the refusal each one prints,
 * the wizard's name limits, and the layout of the info box. Payload handlers are called directly
 * for a chosen player or sent as the client player. start() moves the log into this class's
 * buffer, and said() resets that buffer around one action and returns only what the action logged.
 */
package org.dorvovan.kingdoms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.dorvovan.kingdoms.client.DashboardTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.client.gui.GuiHelper;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.TacticalOrder;
import org.dorvovan.kingdoms.network.C2SCreateNationPayload;
import org.dorvovan.kingdoms.network.C2SManageTacticalOrderPayload;
import org.dorvovan.kingdoms.network.C2SNationActionPayload;
import org.dorvovan.kingdoms.network.C2SOpenStrategicMapPayload;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
import standin.Log;

/** What the screens' payload handlers accept and refuse, and the wizard's name limits. */
class ScreenRulesTest {
    /**
     * This is the Command Center position the tests place at 2 64 2 and name in their map and
     * order payloads.
     */
    static final BlockPos CENTER = new BlockPos(2, 64, 2);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @TempDir
    Path run;

    Game start() {
        Game game = Game.start(run, "--op", "Alice", "Bob", "Carol");
        // From here on the log no longer reaches the Game's own buffer, so game.run returns
        // nothing, and run() wraps it in said() to get the output back.
        Log.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        return game;
    }

    String said(Runnable action) {
        out.reset();
        action.run();
        return out.toString(StandardCharsets.UTF_8);
    }

    String run(Game game, String... lines) {
        return said(() -> game.run(lines));
    }

    static ServerPlayer player(String name) {
        return Launcher.server().getPlayerList().getPlayerByName(name);
    }

    String act(String player, String action, String target) {
        // Calls the handler on the server side with the named player supplied as the sender, so
        // any online player can act, not only the client's player.
        return said(() -> C2SNationActionPayload.handle(new C2SNationActionPayload(action, target), () -> player(player)));
    }

    String order(String player, String action, int x, int z, int squad) {
        return said(() -> C2SManageTacticalOrderPayload.handle(
                new C2SManageTacticalOrderPayload(CENTER, action, x, z, squad), () -> player(player)));
    }

    String found(String name) {
        // Sends through the client, so the sender is the client's player, whom the expected
        // messages show to be Alice.
        return said(() -> PacketDistributor.sendToServer(new C2SCreateNationPayload(name, 0x123456)));
    }

    @Test
    void charterFoundingChecksNameMembershipCharterAndLand() {
        try (Game game = start()) {
            // The other player claims the spawn chunk first, so the name and land checks below
            // have a registered nation and a claimed chunk to hit.
            run(game, "Bob /nation create Iron", "Bob /nation claim");
            assertTrue(found("ab").contains("[Alice action bar] Use 3-32 letters"), out.toString());
            // "iron" is refused against the existing "Iron", so identities clash regardless of
            // letter case.
            assertTrue(found("iron").contains("[Alice action bar] That nation identity is already registered."));
            assertTrue(found("Gold").contains("[Alice action bar] A Royal Charter is required in your inventory."));
            run(game, "Alice creative");
            // Creative mode lifts the charter requirement, but the player is still standing in the
            // claimed spawn chunk, so the land check refuses next.
            assertTrue(found("Gold").contains("[Alice action bar] The founding capital must be placed in an unclaimed chunk."));
            // At 40 64 40 the player stands in chunk 2, 2 (40 / 16 rounds down to 2), the capital
            // checked below.
            run(game, "Alice tp 40 64 40");
            assertTrue(found("Gold").contains("[Alice action bar] Nation founded."), "a creative player needs no charter");
            assertEquals(0x123456, NationManager.getNation("gold").orElseThrow().getColorHex());
            assertTrue(NationManager.getNation("gold").orElseThrow().isCapital("minecraft:overworld", 2, 2));
            assertTrue(found("Silver").contains("[Alice action bar] You already belong to a nation."));
        }
    }

    @Test
    void anInfoBoxHoldsItsTitleDividerAndLines() {
        GuiGraphics graphics = new GuiGraphics(320, 240);
        GuiHelper.drawInfoBox(graphics, new Font(), 10, 10, 120, "Energy", List.of(Component.literal("10 / 100 FE"),
                Component.literal("Input: 5 FE/t")));
        // The first fill is taken as the box, with its bottom edge at index 3. Every text line,
        // counted as 9 pixels tall, and every fill must end at or above that edge.
        int bottom = graphics.fills.getFirst()[3];
        assertTrue(graphics.drawn.stream().allMatch(text -> text.y() + 9 <= bottom)
                && graphics.fills.stream().allMatch(fill -> fill[3] <= bottom), "box ends at " + bottom);
    }

    @Test
    void wizardKeepsTheNameWithinItsLimits() {
        try (Game game = start()) {
            run(game, "Bob /nation create Iron", "Alice inventory", "Alice click ⚔", "Alice click CREATE NATION");
            // ENTER on the too-short name leaves the wizard on its registration step. The "!" is
            // then refused and removed with BACKSPACE, "abon" is accepted, and two ESC presses
            // close the wizard and then the dashboard.
            String out = run(game, "Alice type ab", "Alice key ENTER", "Alice screen", "Alice type !", "Alice screen",
                    "Alice key BACKSPACE", "Alice type on", "Alice screen", "Alice key ESC", "Alice key ESC");
            has(out, "  ab|\n  Name is too short.", "  REGISTER NATIONAL IDENTITY",
                    "  ab!|\n  Name contains unsupported characters.", "  abon|\n  Identity available.",
                    "[Alice screen closed] Nation Command Dashboard");
            run(game, "Alice inventory", "Alice click ⚔", "Alice click CREATE NATION");
            // "IRON" clashes with the existing nation whatever the case. After BACKSPACE leaves
            // "IRO", only 29 of the 40 typed letters are kept, so the field holds 32 characters.
            // ENTER moves to the capital step, which still asks for a charter.
            out = run(game, "Alice type IRON", "Alice screen", "Alice key BACKSPACE", "Alice type " + "x".repeat(40),
                    "Alice screen", "Alice key ENTER", "Alice screen");
            has(out, "  IRON|\n  That national identity is already registered.",
                    "  IRO" + "x".repeat(29) + "|\n  Identity available.",
                    "  ESTABLISH THE FOUNDING CAPITAL\n  ROYAL CHARTER | CAPITAL CHUNK\n  REQUIRED");
        }
    }

    @Test
    void nationActionsAreRefusedOutsideTheActorsAuthority() {
        try (Game game = start()) {
            run(game, "Alice /nation create Iron", "Alice place 2 64 2 command_center", "Alice /nation invite Bob",
                    "Bob /nation accept iron", "Carol tp 200 64 200", "Carol /nation create Bronze");
            String bob = player("Bob").getUUID().toString();
            String alice = player("Alice").getUUID().toString();
            // Action targets that take two values join them with "|", such as a province id and a
            // member's UUID.
            String province = NationManager.getNation("iron").orElseThrow().getProvinces().keySet().iterator().next();
            // Each entry reads player;action;target;expected text, and an empty target is written
            // as two adjacent semicolons.
            for (String refusal : List.of(
                    "Bob;claim_chunk;;Officer rank or higher is required to claim territory.",
                    "Bob;declare_war;bronze;Only your nation leader may declare war.",
                    "Bob;invite_member;Carol;Officer rank or higher is required to send invitations.",
                    "Bob;kick_member;" + alice + ";You may only remove members ranked below you.",
                    "Bob;transfer_leadership;" + bob + ";Only the Nation Leader may transfer leadership.",
                    "Bob;assign_governor;" + province + "|" + bob + ";Only the Nation Leader may appoint Governors.",
                    "Bob;deploy_garrison;" + province + ";Only the Nation Leader, a Marshal, or this province's Governor",
                    "Carol;make_peace;iron;No active campaign exists with that nation.",
                    "Alice;invite_member;Dave;That player must be online to receive a dashboard invitation.",
                    "Alice;promote_member;" + bob + ";That Recruit must complete the 10-minute probation period.",
                    "Alice;promote_member;nobody;That member could not be found.",
                    "Alice;assign_governor;" + province + "|" + bob + ";Governors must hold Officer rank or higher.",
                    "Alice;rename_province;" + province + "|ab;Province names must be 3-24 supported characters.",
                    "Alice;toggle_garrison_squad;" + province + "|4;That squad designation is invalid.",
                    "Alice;deploy_garrison;" + province + ";Assign at least one squad before deployment.",
                    "Alice;set_alert_status;missing|RESOLVED;Unable to update that alert.",
                    "Alice;accept_invite;bronze;You already belong to a nation.",
                    "Alice;create_nation;;Nation founding now uses the Royal Charter GUI.")) {
                // The limit of 4 keeps the empty target as its own element and leaves the message
                // whole in the last one.
                String[] r = refusal.split(";", 4);
                assertTrue(act(r[0], r[1], r[2]).contains("[" + r[0] + " action bar] " + r[3]), refusal + ": " + out);
            }
            run(game, "Alice /nation declare-war bronze");
            // The war declaration leaves an alert first in the list. It can be dismissed but not
            // answered, and RESPONDING is refused as a status.
            String warAlert = NationManager.getNation("iron").orElseThrow().getNationalAlerts().getFirst().id();
            assertTrue(act("Alice", "respond_alert", warAlert + "|1").contains("Unable to respond. Officer authority and an active located alert"));
            assertTrue(act("Alice", "set_alert_status", warAlert + "|RESPONDING").contains("Unable to update that alert."));
            assertTrue(act("Alice", "set_alert_status", warAlert + "|DISMISSED").contains("Alert status updated."));
        }
    }

    @Test
    void strategicMapOpensWithinSixteenBlocksForTheOwnNation() {
        try (Game game = start()) {
            run(game, "Alice /nation create Iron", "Alice place 2 64 2 command_center", "Carol tp 2 64 10");
            // Carol stands near the Command Center but is not in its nation, so the refusal comes
            // from membership, not distance.
            String out = said(() -> C2SOpenStrategicMapPayload.handle(new C2SOpenStrategicMapPayload(CENTER), () -> player("Carol")));
            has(out, "[Carol action bar] Only your nation's officers may open the strategic map.");
            // Standing 16 blocks from the centre along z is refused and 15 blocks is accepted; the
            // client player's request goes through sendToServer.
            run(game, "Alice tp 2 64 18");
            out = said(() -> PacketDistributor.sendToServer(new C2SOpenStrategicMapPayload(CENTER)));
            has(out, "[Alice action bar] You are too far from the Command Center.");
            run(game, "Alice tp 2 64 17");
            out = said(() -> PacketDistributor.sendToServer(new C2SOpenStrategicMapPayload(CENTER)));
            has(out, "[Alice screen open] Strategic Map (StrategicMapScreen)");
        }
    }

    @Test
    void tacticalOrdersKeepTheirRangeTargetsAndSquads() {
        try (Game game = start()) {
            run(game, "Alice /nation create Iron", "Alice place 2 64 2 command_center", "Alice /nation invite Bob",
                    "Bob /nation accept iron", "Carol tp 100 64 2", "Carol /nation create Bronze", "Carol /nation claim");
            // Bob joined as a Recruit, so the rank check refuses him before the target is looked
            // at.
            assertTrue(order("Bob", "RALLY", 2, 2, 0).contains("[Bob action bar] Officer rank or higher is required to issue tactical orders."));
            // A target 209 blocks east of the centre gets no reply at all, while 208 blocks is
            // still in range and only fails because that land is unclaimed.
            assertEquals("", order("Alice", "RALLY", 2 + 209, 2, 0), "beyond the map's range nothing happens");
            assertTrue(order("Alice", "RALLY", 2 + 208, 2, 0).contains("[Alice action bar] Invalid order target."), "unclaimed land");
            // Bronze claimed the chunk at 100, 2, so ATTACK there is refused until the war
            // declared further down.
            assertTrue(order("Alice", "ATTACK", 100, 2, 0).contains("Invalid order target."), "not at war");
            assertTrue(order("Alice", "HOLD", 2, 2, 0).contains("Invalid order target."), "unknown order");
            assertTrue(order("Alice", "RALLY", 2, 2, 9).contains("[Alice] Alice issued a RALLY order at 2, 2 for squad C."));
            // The new point 4, 4 lies 2 blocks from the earlier rally on each axis, so it replaces
            // that order; the map reopening is the sign.
            assertTrue(order("Alice", "RALLY", 4, 4, 3).contains("[Alice screen open] Strategic Map"), "replaces the order within 8 blocks");
            assertTrue(order("Alice", "MOUNT", 2, 2, 0).contains("[Alice] MNT readiness: 0 available soldiers, 0 open seats across 0 vehicles."));
            assertTrue(order("Alice", "CONVOY", 2, 2, 0).contains("[Alice] CNV readiness: 0 crewed ground vehicles received the route."));
            // The replacement rally, MOUNT and CONVOY make three orders, since replacing did not
            // add one.
            assertEquals(3, NationManager.getTacticalOrders("iron").size());
            run(game, "Alice /nation declare-war bronze");
            assertTrue(order("Alice", "ATTACK", 100, 2, 1).contains("issued a ATTACK order at 100, 2 for squad A."));
            assertTrue(order("Alice", "RALLY", 100, 2, 0).contains("Invalid order target."), "only attacks go to enemy land");
            assertTrue(order("Alice", "CLEAR", 50, 50, 0).contains("[Alice action bar] No orders were changed."));
            assertTrue(order("Alice", "CLEAR", 20, 2, 0).contains("[Alice] Alice cleared the order at 20, 2."));
            // The remaining orders keep the order they were issued in, and the rally is the one
            // the CLEAR at 20, 2 removed.
            assertEquals(List.of(TacticalOrder.OrderType.MOUNT, TacticalOrder.OrderType.CONVOY, TacticalOrder.OrderType.ATTACK),
                    NationManager.getTacticalOrders("iron").stream().map(TacticalOrder::type).toList());
        }
    }
}
