package org.dorvovan.kingdoms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
            assertTrue(out.contains("[Bob] Nation name must be between 3 and 32 characters."), out);
        }
        assertTrue(Files.readString(run.resolve("world/data/kingdoms_nations.dat")).contains("Iron Crown"));
        try (Game game = Game.start(run, "--op", "Alice", "Bob")) {
            String out = game.run("Alice /nation info");
            assertTrue(out.contains("[Alice] --- Nation: Iron Crown ---") && out.contains("Leader: Alice"), out);
        }
    }
}
