/*
 * Runs each facility through the console exactly as a player would use it: power plant, machine
 * drops, oil refinery, supply depot, grid draw order, radar, monument core, command console with
 * flag, and recycler. Commands place blocks, fill screen slots, push FE, advance ticks and dump
 * block data. Each test then matches screen text, action-bar messages and stored-energy tags in
 * the output. Some tests also read block entities and nation alerts directly.
 */
package org.dorvovan.kingdoms.facility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.dorvovan.kingdoms.Game;
import org.dorvovan.kingdoms.block.entity.RecyclerBlockEntity;
import org.dorvovan.kingdoms.block.entity.SupplyDepotBlockEntity;
import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.dorvovan.kingdoms.nation.NationManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Each facility job of the issue run through the console as the README's start command runs it. */
class FacilityJobsTest {
    /**
     * The nation name is quoted because it has a space; the nation's id becomes iron_crown, as
     * used in active().
     */
    static final String NATION = "Alice /nation create \"Iron Crown\"";
    static final String CENTER = "Alice place 0 64 0 command_center";

    @TempDir
    Path run;

    static void has(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing <" + line + "> in:\n" + out);
        }
    }

    /**
     * The unchecked cast puts the block entity into the caller's expected type. A wrong type
     * throws ClassCastException at the caller's assignment.
     */
    static <T> T at(int x, int y, int z) {
        @SuppressWarnings("unchecked")
        T blockEntity = (T) Launcher.server().overworld().getBlockEntity(new BlockPos(x, y, z));
        return blockEntity;
    }

    /**
     * Counts the alerts of one category on iron_crown that are still active.
     */
    static long active(String category) {
        return NationManager.getNation("iron_crown").orElseThrow().getNationalAlerts().stream()
                .filter(alert -> alert.isActive() && alert.category().equals(category)).count();
    }

    @Test
    void powerPlantBurnsCoalAndPushesItsFeIntoTheGrid() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Slot 0 takes the two coal, and slot 1 refuses coal. After 30 ticks one coal is left
            // and 400 FE sits in the plant. The command centre then holds 1600 FE.
            has(game.run(NATION, CENTER, "Alice place 3 64 0 power_plant", "Alice use 3 64 0", "Alice slot 0 coal 2",
                    "Alice slot 1 coal", "tick 30", "Alice screen", "tick 20", "block 0 64 0"),
                    "[Alice screen open] Power Plant (IndustrialMachineScreen)", "Alice slot 0 coal: placed",
                    "Alice slot 1 coal: refused", "RUNNING\n  [1 x Coal]\n  400 / 100000 FE", "StoredEnergy:1600,");
        }
    }

    @Test
    void breakingAMachineDropsWhatItStores() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // ESC closes each machine's screen before the next one is used. Breaking the machines
            // then scatters what they held.
            game.run("Alice place 3 64 0 power_plant", "Alice use 3 64 0", "Alice slot 0 coal 5", "Alice key ESC",
                    "Alice place 6 64 0 recycler", "Alice use 6 64 0", "Alice slot 0 iron_block 3", "Alice key ESC",
                    "Alice break 3 64 0", "Alice break 6 64 0");
            // Collects the dropped items in a box around both machines as sorted "count name"
            // strings, so "3 Iron Block" comes before "5 Coal".
            String drops = Launcher.server().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(0, 60, -4, 10, 70, 4), item -> true)
                    .stream().map(item -> item.getItem().getCount() + " " + item.getItem().getHoverName().getString()).sorted().toList().toString();
            assertEquals("[3 Iron Block, 5 Coal]", drops);
        }
    }

    @Test
    void oilRefineryTurnsCrudeOilAndFeIntoRefinedFuel() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The refinery draws 20 FE a tick: 5000 FE falls to 1020 after 199 ticks. On tick 200
            // one crude oil becomes 2 refined fuel, and FE falls to 1000.
            has(game.run("Alice place 2 64 2 oil_refinery", "Alice use 2 64 2", "Alice slot 0 kingdoms:crude_oil 2",
                    "energy 2 64 2 5000", "tick 199", "Alice screen", "tick", "Alice screen"),
                    "Pushed 5000 FE into 2, 64, 2", "RUNNING\n  [2 x Crude Oil]\n  1020 / 40000 FE",
                    "RUNNING\n  [1 x Crude Oil] | [2 x Refined Fuel]\n  1000 / 40000 FE");
        }
    }

    @Test
    void supplyDepotBindsOpensForItsRanksBurnsFuelAndRaisesAlerts() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob", "Carol")) {
            // The depot at 5,0 is near the centre, while the one at 100,0 is far. The invited
            // member lacks the rank to use it, and the player of no nation is told the depot
            // belongs to another nation.
            String out = game.run(NATION, CENTER, "Alice place 5 64 0 supply_depot", "Alice place 100 64 0 supply_depot",
                    "Alice /nation invite Bob", "Bob /nation accept iron_crown", "Bob use 5 64 0", "Carol use 100 64 0",
                    "tick 20", "Alice use 5 64 0", "Alice slot 0 kingdoms:refined_fuel 3", "tick 20", "Alice screen");
            // The far depot raises the disconnection alert. The near one shows 2 of the 3 fuel
            // units left, with 4000 FE.
            has(out, "[Bob action bar] Soldier rank or higher is required to operate Supply Depots.",
                    "[Carol action bar] This Supply Depot belongs to another nation.",
                    "[Alice] [NATIONAL ALERT] Supply depot disconnected - No Command Center backbone power is reaching this depot",
                    "[Alice screen open] Supply Depot Logistics (FacilityControllerScreen)",
                    "Nation: Iron Crown\n  BACKBONE LINKED", "4000 / 24000 FE", "0 Scrap | 2 Units | 0 Packs");
            // The alert from the far depot is the only active LOGISTICS alert.
            assertEquals(1, active("LOGISTICS"));
            // every 40 ticks a friendly soldier in range is rearmed (TACZ's ammo, registered as TACZ would) and repaired with scrap
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tacz", "ammo"), new Item(new Item.Properties()));
            // Scrap goes into slot 1 and ammo into slot 2. A soldier is then requisitioned at
            // 8,63,0, close to the depot.
            game.run("Alice slot 1 kingdoms:scrap 2", "Alice slot 2 tacz:ammo 2", "Alice key ESC", "Alice hold militia_requisition", "Alice use 8 63 0");
            MilitaryNpcEntity soldier = Launcher.server().overworld().getEntitiesOfClass(MilitaryNpcEntity.class,
                    new AABB(0, 0, 0, 16, 100, 16), e -> true).getFirst();
            // An attack from the player of no nation leaves the soldier below full health.
            game.run("Carol attack " + soldier.getId());
            assertTrue(soldier.getHealth() < soldier.getMaxHealth());
            int ammunition = soldier.getAmmunition();
            game.run("tick 40");
            assertEquals(soldier.getMaxHealth(), soldier.getHealth());
            // A rearm adds 32 rounds, capped at the soldier's maximum.
            assertEquals(Math.min(ammunition + 32, soldier.getMaximumAmmunition()), soldier.getAmmunition());
            // Repairing used one of the two scrap.
            assertEquals(1, this.<SupplyDepotBlockEntity>at(5, 64, 0).getRepairStock());
        }
    }

    @Test
    void gridConsumersDrawFromTheDepotBeforeTheCommandCenter() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // the radar's 500 FE scan comes from the Command Center, then from the depot that drew the center's rest
            has(game.run(NATION, CENTER, "energy 0 64 0 1000", "Alice place 10 64 10 radar_station", "tick 40",
                    "block 0 64 0", "Alice place 5 64 0 supply_depot", "energy 5 64 0 2000", "tick 40", "block 5 64 0",
                    "block 10 64 10"), "StoredEnergy:500,", "StoredEnergy:2000,BackboneLinked:1b", "Operational:1b");
        }
    }

    @Test
    void radarTracksAForeignerInsideTheClaimsAndResolvesWhenHeLeaves() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // The second player has no nation and stands 14 blocks west of the radar, inside the
            // claims. This raises a BORDER alert and a radar contact.
            has(game.run(NATION, CENTER, "energy 0 64 0 5000", "Alice place 10 64 10 radar_station", "tick 40",
                    "Alice use 10 64 10"), "[Alice] [NATIONAL ALERT] CAPITAL PERIMETER BREACH - Bob tracked WEST at 14 blocks",
                    "[Alice action bar] Radar contact: Bob at 14 blocks.");
            assertEquals(1, active("BORDER"));
            // Once he moves away, the contact clears and the alert resolves.
            has(game.run("Bob tp 200 64 200", "tick 40", "Alice use 10 64 10"), "[Alice action bar] Radar: no hostile contacts.");
            assertEquals(0, active("BORDER"));
        }
    }

    @Test
    void monumentCoreIsCapturedByTheClaimingNationAndRunsOnGridPower() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // A monument in an unclaimed chunk cannot be captured. The one at 20,20 is captured,
            // shows offline at first, and is online after 20 ticks. By then the centre's FE has
            // fallen from 5000 to 4000.
            has(game.run(NATION, CENTER, "energy 0 64 0 5000", "Alice place 20 64 20 monument_core",
                    "Alice place 100 64 100 monument_core", "Alice use 100 64 100", "Alice use 20 64 20", "tick 20",
                    "Alice use 20 64 20", "block 0 64 0"),
                    "[Alice action bar] Claim this chunk for your nation before capturing the monument.",
                    "[Alice action bar] Monument captured for Iron Crown.",
                    "[Alice action bar] Monument Offline | Controller: Iron Crown | Radar bonus: +64 blocks",
                    "[Alice action bar] Monument Online | Controller: Iron Crown | Radar bonus: +64 blocks", "StoredEnergy:4000,");
        }
    }

    @Test
    void commandConsoleOpensTheWizardOrTheDashboardAndTheFlagCarriesTheNation() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Before a nation exists, the console opens the founding wizard; afterwards it opens
            // the dashboard. A flag placed by a member carries the nation's id, name and colour,
            // while a player without a nation places a neutral flag.
            has(game.run("Alice place 2 64 2 nation_command_console", "Alice use 2 64 2", "Alice screen", "Alice key ESC",
                    NATION, "Alice use 2 64 2", "Alice screen", "Alice key ESC", "Alice place 5 64 5 nation_flag",
                    "block 5 64 5", "Bob place 200 64 200 nation_flag", "block 200 64 200"),
                    "[Alice screen open] Nation Command Dashboard (NationDashboardScreen)", "NATION FOUNDING COUNCIL",
                    "NATION STRATEGIC COMMAND\n  Status | Province | Foreign | Ops | Roster | Alerts\n  NATION STATUS\n  Nation: Iron Crown",
                    "kingdoms:nation_flag {NationId:\"iron_crown\",NationName:\"Iron Crown\",NationColor:"
                            + (NationManager.getNation("iron_crown").orElseThrow().getColorHex() & 0xFFFFFF) + "}",
                    "kingdoms:nation_flag {NationId:\"\",NationName:\"Neutral\",NationColor:12108492}");
        }
    }

    @Test
    void recyclerTurnsInputsIntoScrapWithFe() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Slot 0 accepts stone and slot 9 refuses it. With 250 FE, the machine reports 49%
            // progress after 100 ticks.
            has(game.run("Alice place 5 64 5 recycler", "Alice use 5 64 5", "Alice screen", "Alice slot 0 stone 3",
                    "Alice slot 9 stone", "energy 5 64 5 250", "tick 100", "Alice screen", "tick 301"),
                    "POWER | IDLE\n  OFFLINE | --\n  ENERGY STORAGE\n  0 / 10000 FE", "Alice slot 0 stone: placed",
                    "Alice slot 9 stone: refused", "[3 x Stone]\n  POWER | RECYCLING\n  ONLINE | 49%\n  ENERGY STORAGE\n  250 / 10000 FE");
            RecyclerBlockEntity recycler = at(5, 64, 5);
            // After 301 more ticks, two of the three stones are processed: slot 0 keeps one, slot
            // 9 holds two items, and 200 FE has been spent.
            assertEquals(1, recycler.getItem(0).getCount());
            assertEquals(2, recycler.getItem(9).getCount());
            assertEquals(50, recycler.getEnergyStored());
        }
    }
}
