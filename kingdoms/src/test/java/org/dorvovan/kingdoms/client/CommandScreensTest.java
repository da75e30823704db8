/*
 * Drives the Command Center's screens through console client verbs: opening blocks, clicking
 * labelled buttons or pixel cells, hovering and dumping the rendered screen text. Results are
 * checked against the open menu and NationManager. Each test founds a nation with a Command Center
 * at 2 64 2, and where an alert is needed, a second player breaking a block at 5 63 5 raises the
 * border alert that the screens then show.
 */
package org.dorvovan.kingdoms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.dorvovan.kingdoms.client.DashboardTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.menu.StrategicMapMenu;
import org.dorvovan.kingdoms.nation.NationManager;
import org.dorvovan.kingdoms.nation.TacticalOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Command Center's facility screen, its strategic map, the other facility screens and the boss dialogue HUD. */
class CommandScreensTest {
    // the capital marker (block 2, 2) and the border alert (block 8, 8) on the map of radius 12 around chunk 0, 0
    static final String CAPITAL_CELL = "Alice click 141,108";

    @TempDir
    Path run;

    @Test
    void strategicMapShowsTheTerritoryAndIssuesOrders() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice /nation create Iron", "Alice place 2 64 2 command_center", "Bob break 5 63 5");
            // Using the block shows the facility screen, MAP switches to the strategic map, and
            // hovering the capital cell fills the intelligence panel with that cell's province and
            // coordinates.
            String out = game.run("Alice use 2 64 2", "Alice screen", "Alice click MAP", "Alice hover 141,108", "Alice screen");
            has(out, "  COMMAND CENTER STATUS\n  Nation: Iron | MAP | ALERTS 1\n  NATIONAL CAPITAL",
                    "[Alice screen open] Strategic Map (StrategicMapScreen)",
                    "  INTELLIGENCE\n  Capital Province\n  0 FE grid reserv...\n  X 2  Z 2");
            StrategicMapMenu map = (StrategicMapMenu) Minecraft.getInstance().player.containerMenu;
            assertEquals(49, map.getSnapshot().claims().size());

            // DEF picks the order type and B picks the squad before the cell click issues the
            // order. ATK on the nation's own capital is then refused as an invalid target, leaving
            // the defend order first in the list.
            out = game.run("Alice click DEF", "Alice click B", CAPITAL_CELL, "Alice click ATK", CAPITAL_CELL);
            has(out, "[Alice] Alice issued a DEFEND order at 1, 1 for squad B.", "[Alice action bar] Invalid order target.");
            TacticalOrder order = NationManager.getTacticalOrders("iron").getFirst();
            // Squad B is stored as the number 2, and the clicked cell resolves to block 1, 1 at
            // height 64, matching the chat line.
            assertEquals(List.of(TacticalOrder.OrderType.DEFEND, 2, new BlockPos(1, 64, 1)), List.of(order.type(), order.squad(), order.target()));

            // CLR followed by a cell click clears that cell's order. After REFRESH INTEL, hovering
            // the alert shows its tooltip, and clicking it dispatches a new defend order, which
            // the next assertion checks.
            out = game.run("Alice click CLR", CAPITAL_CELL, "Alice click REFRESH INTEL", "Alice hover 145,112", "Alice screen",
                    "Alice click 145,112");
            has(out, "[Alice] Alice cleared the order at 1, 1.", "  Unauthorized bor...\n  NEW | Capital Pr...\n  Click: dispatch DEF",
                    "  tooltip: Click to dispatch a DEF response", "[Alice action bar] Defense order dispatched to the alert location.");
            assertEquals(TacticalOrder.OrderType.DEFEND, NationManager.getTacticalOrders("iron").getFirst().type());
            // split returns one more piece than there are matches, so 4 pieces means the map
            // screen opened three times during these steps.
            assertEquals(4, out.split("\\[Alice screen open] Strategic Map").length);
        }
    }

    @Test
    void alertsButtonOpensTheDashboardOnItsAlertsTab() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice /nation create Iron", "Alice place 2 64 2 command_center", "Bob break 5 63 5", "Alice use 2 64 2");
            String out = game.run("Alice click ALERTS 1", "Alice screen");
            // The two lines are expected back to back, so the facility screen must close before
            // the dashboard opens, with nothing logged in between.
            has(out, "[Alice screen closed] Command Center Dashboard (FacilityControllerScreen)\n"
                    + "[Alice screen open] Nation Command Dashboard (NationDashboardScreen)",
                    "  NATIONAL ALERT CENTER\n  1 unread operational report | ACKNOWLEDGE ALL");
        }
    }

    @Test
    void supplyDepotAndFactoryScreensShowTheirFacility() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            game.run("Alice /nation create Iron", "Alice place 2 64 2 command_center", "Alice place 6 64 2 supply_depot",
                    "Alice place 10 64 2 missile_factory");
            // ESC closes the depot screen before the factory block is used, so each screen dump
            // belongs to one facility.
            String out = game.run("Alice use 6 64 2", "Alice screen", "Alice key ESC", "Alice use 10 64 2", "Alice screen");
            has(out, "[Alice screen] Supply Depot Logistics (FacilityControllerScreen)", "  Nation: Iron\n  FIELD RESERVE",
                    "[Alice screen] Missile Factory Dashboard (FacilityControllerScreen)",
                    "  MK1\n  STRUCTURAL INTEGRITY\n  100.0%\n  MANUFACTURING STATUS\n  PRODUCTION SUSPENDED",
                    "  < | Radar-Gui... | [1 x Radar-Guided Missile] | > | - | Q 1 | +\n  32 Scrap + 8 Fragments");
        }
    }

    @Test
    void bossDialogueShowsInTheHudAndFades() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The HUD checks fall 81, 101 and 231 ticks after the summon: the dialogue lines are
            // absent at the first, shown at the second and gone at the third.
            game.run("Alice creative", "summon ruin_king 10 64 10", "tick 81");
            String line = "  The Ruin King\n  [boss bar 100% yellow]\n  The Ruin King\n  ";
            assertTrue(!game.run("Alice hud").contains(line), "the lines show once the bars have faded in");
            String out = game.run("tick 20", "Alice hud");
            assertTrue(out.contains(line), out);
            assertTrue(!game.run("tick 130", "Alice hud").contains(line), "and are gone after 150 ticks");
        }
    }
}
