/*
 * Plays monument scenarios through a started Game and checks the text it prints: spawn commands,
 * world generation, supply cache restocking and the discovery of older caches. Each test starts
 * the game in its own temp directory, sends command lines through run and searches the returned
 * output. Cache state comes from kingdoms_monument_caches.dat, which holds only what the last save
 * wrote, so every check of that file follows a save step. empty takes stacks out one at a time
 * through the chest screen, and nextRestock reads the first NextRestock value from that file.
 */
package org.dorvovan.kingdoms.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorvovan.kingdoms.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import standin.Launcher;

class MonumentJobsTest {
    /**
     * Start of the block line for a chest that still carries the supply cache loot table; an
     * emptied chest prints {Items:[]} instead and does not match.
     */
    private static final String LOOT = "minecraft:chest {LootTable:\"kingdoms:chests/monument_supply_cache\"";
    /**
     * Finds a bracketed stack in a screen dump; group 1 is the count-x-name text that the click
     * command is given back.
     */
    private static final Pattern ITEM = Pattern.compile("\\[(\\d+ x [^\\]]+)\\]");

    @TempDir
    Path run;

    @Test
    void spawnCommandsBuildTheVariantWithCoreAndCacheForOperatorsOnly() {
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            // Only Alice acts as an operator here, since Bob's spawn is answered with Unknown
            // command; lines with no player name run from the console and answer as [Server].
            String out = game.run("Alice /kingdoms monument spawn field_outpost", "Bob /kingdoms monument spawn radar_dome",
                    "/kingdoms monument spawn_at roadside_depot 100 64 0", "/kingdoms monument spawn_surface radar_dome 200 90 0",
                    "block 0 65 0", "block -2 64 -2", "block 94 66 3", "block 97 65 4", "block 200 65 0", "block 212 64 2");
            assertTrue(out.contains("[Alice] Spawned Field Outpost at 0, 63, 0. Its supply cache restocks 15-20 minutes after being emptied."), out);
            assertTrue(out.contains("[Bob] Unknown command") && !out.contains("[Bob] Spawned"), out);
            // spawn_surface is given y 90 but reports the dome at 63.
            assertTrue(out.contains("[Server] Spawned Roadside Depot at 100, 64, 0.") && out.contains("[Server] Spawned Radar Dome at 200, 63, 0."), out);
            // Alice faces south: the outpost is turned half round, its cache at local (2, 1, 2) lands at (-2, 64, -2)
            for (String core : new String[] {"0, 65, 0", "94, 66, 3", "200, 65, 0"}) {
                assertTrue(out.contains(core + ": kingdoms:monument_core"), out);
            }
            // Caches sit one above each origin: the depot's local (-3, 1, 4) gives 97, 65, 4, and
            // the dome's local (12, 1, 2) from 200, 63, 0 gives 212, 64, 2.
            for (String chest : new String[] {"-2, 64, -2", "97, 65, 4", "212, 64, 2"}) {
                assertTrue(out.contains(chest + ": " + LOOT), out);
            }
        }
    }

    @Test
    void worldGenerationPlacesAMonumentWithItsCache() throws Exception {
        try (Game game = Game.start(run, "--op", "Alice")) {
            String out = game.run("generate kingdoms:monument 0 0", "block 8 65 8", "block 6 64 6", "tick 20", "save");
            assertTrue(out.contains("Generated kingdoms:monument in chunk [0, 0]: BoundingBox{minX=4, minY=59, minZ=4, maxX=12, maxY=69, maxZ=12}"), out);
            assertTrue(out.contains("8, 65, 8: kingdoms:monument_core") && out.contains("6, 64, 6: " + LOOT), out);
            // -1 marks a cache with no restock pending; positions are stored as BlockPos longs, so
            // the expected text is built the same way.
            assertTrue(caches().contains("Position:" + new BlockPos(6, 64, 6).asLong() + "L,NextRestock:-1L"), caches());
        }
    }

    @Test
    void emptiedCacheRestocksWithinItsWindowAndTheTimerOutlivesARestart() throws Exception {
        long restock;
        try (Game game = Game.start(run, "--op", "Alice")) {
            // An unturned outpost at 0, 63, 0 puts its cache at 2, 64, 2.
            game.run("/kingdoms monument spawn_at field_outpost 0 63 0", "tick 20");
            assertTrue(empty(game, "2 64 2") >= 3);
            assertTrue(game.run("block 2 64 2").contains("2, 64, 2: minecraft:chest {Items:[]}"));
            long emptied = Launcher.server().overworld().getGameTime();
            game.run("tick 20", "save");
            restock = nextRestock();
            // The window is 15 to 20 minutes at 20 ticks a second, so 18,000 to 24,000 ticks after
            // emptying, plus the 20 ticks run before the save.
            assertTrue(restock - emptied >= 18_000 && restock - emptied <= 24_020, caches());
            // something put back (onto the chest's first slot) stops the timer; taking it again starts a new one
            game.run("Alice give bread", "Alice use 2 64 2", "Alice click Bread", "Alice click 141,58", "Alice key ESC", "tick 20", "save");
            assertEquals(-1L, nextRestock(), caches());
            empty(game, "2 64 2");
            game.run("tick 20", "save");
            restock = nextRestock();
            long now = Launcher.server().overworld().getGameTime();
            // Stops 20 ticks short of the stored restock time, when the chest must still be empty;
            // the next 40 ticks carry it past that time.
            game.run("tick " + (restock - now - 20));
            assertTrue(game.run("block 2 64 2").contains("{Items:[]}"));
            game.run("tick 40");
            assertTrue(game.run("block 2 64 2").contains(LOOT));
            assertTrue(ITEM.matcher(game.run("Alice use 2 64 2", "Alice screen")).find());
            game.run("Alice key ESC");
            empty(game, "2 64 2");
            game.run("tick 20", "save");
            restock = nextRestock();
        }
        // the stand-in keeps no blocks across a restart: the chest is put back empty where it stood, with no core beside it
        try (Game game = Game.start(run, "--op", "Alice")) {
            // The restock time came back from the saved file, so a chest placed empty at the old
            // spot restocks on the same schedule.
            game.run("Alice creative", "Alice place 2 64 2 chest", "tick " + (restock - 20));
            assertTrue(game.run("block 2 64 2").contains("{Items:[]}"));
            game.run("tick 40");
            assertTrue(game.run("block 2 64 2").contains(LOOT));
        }
    }

    @Test
    void olderCachesNearPlayersAreFoundAndForgottenOnceTheChestIsGone() throws Exception {
        try (Game game = Game.start(run, "--op", "Alice")) {
            // a roadside depot's cache offset (3, -1, 1) turned a quarter clockwise: (-1, -1, 3); a chest at (1, -1, 1) is no cache
            game.run("Alice creative", "Alice place 5 64 5 monument_core", "Alice break 4 63 8", "Alice place 4 63 8 chest",
                    "Alice break 6 63 6", "Alice place 6 63 6 chest", "tick 200", "save");
            // After the 200 ticks only the chest at the turned depot offset from the core is
            // recorded.
            assertTrue(caches().contains("Position:" + new BlockPos(4, 63, 8).asLong() + "L"), caches());
            assertFalse(caches().contains("Position:" + new BlockPos(6, 63, 6).asLong() + "L"), caches());
            game.run("Alice break 4 63 8", "tick 20", "save");
            assertEquals("{data:{Caches:[]}}", caches());
        }
    }

    /** Takes each stack out of the chest the way a player does: open it, pick the stack up, close the screen. */
    static int empty(Game game, String pos) {
        int taken = 0;
        // Each pass reopens the chest and takes only the first stack shown, so the loop ends on a
        // screen with no stack in the chest section.
        while (true) {
            String screen = game.run("Alice use " + pos, "Alice screen");
            // Searching only between the Chest and Inventory headings keeps Alice's own stacks out
            // of the count.
            Matcher item = ITEM.matcher(screen.substring(screen.indexOf("  Chest"), screen.indexOf("  Inventory")));
            if (!item.find()) {
                game.run("Alice key ESC");
                return taken;
            }
            game.run("Alice click " + item.group(1), "Alice key ESC");
            taken++;
        }
    }

    private String caches() throws Exception {
        return Files.readString(run.resolve("world/data/kingdoms_monument_caches.dat"));
    }

    private long nextRestock() throws Exception {
        // Only the first match is read, which is enough while each test that calls this keeps a
        // single cache.
        Matcher m = Pattern.compile("NextRestock:(-?\\d+)L").matcher(caches());
        assertTrue(m.find(), caches());
        return Long.parseLong(m.group(1));
    }
}
