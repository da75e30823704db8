/*
 * Starts the game in a temporary run directory with op players and drives it with console lines,
 * then saves and stops. It starts again on the same directory to check that a nation, two
 * facilities' block entity data and a requisitioned soldier come back unchanged. The soldier() and
 * shown() helpers read the live server, so they only work while a Game is open.
 */
package org.dorvovan.kingdoms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.phys.AABB;

import org.dorvovan.kingdoms.entity.MilitaryNpcEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class StartTest {
    @TempDir
    Path run;

    @Test
    void startsTheModAndKeepsTheNationAcrossARestart() throws Exception {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice /nation help", "Alice /nation create \"Iron Crown\"", "Alice /nation info",
                    "Bob /nation create ab", "tick 40", "save", "stop");
            assertTrue(out.contains("[Alice] --- Kingdoms Nation Commands ---"), out);
            assertTrue(out.contains("[Alice] Successfully created nation: Iron Crown"), out);
            assertTrue(out.contains("[Alice] --- Nation: Iron Crown ---") && out.contains("Leader: Alice"), out);
            // The two-letter name fails the 3 to 32 character rule, so the player is refused
            // before any nation is created.
            assertTrue(out.contains("[Bob] Nation name must be between 3 and 32 characters."), out);
        }
        // This disk check runs between the two starts and shows that the nation reached the saved
        // file, not just the running server.
        assertTrue(Files.readString(run.resolve("world/data/kingdoms_nations.dat")).contains("Iron Crown"));
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice /nation info");
            assertTrue(out.contains("[Alice] --- Nation: Iron Crown ---") && out.contains("Leader: Alice"), out);
        }
    }

    @Test
    void keepsTheBlocksTheirBlockEntitiesAndTheSoldierAcrossARestart() {
        String before;
        MilitaryNpcEntity saved;
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Gives the Command Center 1000 FE and loads 2 coal into the plant, then closes its
            // screen and lets 30 ticks pass. It then spawns a soldier with the requisition item at
            // 6 63 6, inside the box that soldier() searches.
            game.run("Alice /nation create \"Iron Crown\"", "Alice place 0 64 0 command_center", "energy 0 64 0 1000",
                    "Alice place 3 64 0 power_plant", "Alice use 3 64 0", "Alice slot 0 coal 2", "Alice key ESC", "tick 30",
                    "Alice hold militia_requisition", "Alice use 6 63 6");
            // Captured in the first run and compared whole after the restart, so any field the
            // save drops or alters fails the equality check.
            before = shown(game);
            saved = soldier();
            game.run("save", "stop");
        }
        // These fragments pin exact values in the captured text, so the later equality compares
        // known amounts rather than two equally incomplete dumps.
        for (String line : new String[] {"OwningNation:\"iron_crown\"", "StoredEnergy:1800,", "Energy:400,",
                "Items:[{Slot:0,id:\"minecraft:coal\",count:1}]", "OwnerUUID:", "Squad:", "Ammunition:"}) {
            assertTrue(before.contains(line), "missing <" + line + "> in:\n" + before);
        }
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            assertEquals(before, shown(game));
            MilitaryNpcEntity soldier = soldier();
            // The owner check relies on a player of the same name getting the same UUID at each
            // start.
            assertEquals(Launcher.server().getPlayerList().getPlayerByName("Alice").getUUID(), soldier.getOwner());
            assertEquals(saved.getSquad(), soldier.getSquad());
            assertEquals(saved.getAmmunition(), soldier.getAmmunition());
            assertEquals(saved.getName().getString(), soldier.getName().getString());
            // they tick on from there: the plant burns on and pushes its FE into the Command Center
            String out = game.run("tick 40", "block 0 64 0", "block 3 64 0");
            assertTrue(out.contains("StoredEnergy:3800,") && out.contains("BurnTicks:130,"), out);
        }
    }

    private static MilitaryNpcEntity soldier() {
        // Takes the first soldier in a 16 by 100 by 16 box at the origin; List.getFirst throws
        // when none is found, so the soldier must already be spawned.
        return Launcher.server().overworld().getEntitiesOfClass(MilitaryNpcEntity.class, new AABB(0, 0, 0, 16, 100, 16), e -> true).getFirst();
    }

    /** What the console shows of the Command Center, the power plant and the soldier, but the soldier's id (given anew at each start). */
    private static String shown(Game game) {
        int id = soldier().getId();
        // Only "#id " with its trailing space is removed, which keeps the rest of the entity dump
        // comparable between starts.
        return game.run("block 0 64 0", "block 3 64 0", "entity " + id).replace("#" + id + " ", "");
    }
}
