package org.dorvovan.kingdoms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Console;
import standin.Launcher;
import standin.Log;

/** The game stand-in started in-process as the README's start command starts it, fed console lines. */
public final class Game implements AutoCloseable {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Game() {
        // Output is redirected before the launcher starts, so nothing the game prints escapes the
        // buffer.
        Log.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Starts in runDir with the start command's arguments, e.g. "--op", "Alice", "Bob". */
    public static Game start(Path runDir, String... args) {
        Game game = new Game();
        try {
            Launcher.start(runDir, args);
        } catch (IOException e) {
            // Rethrown unchecked so tests need no throws clause.
            throw new UncheckedIOException(e);
        }
        return game;
    }

    /** Writes run/config/kingdoms-common.toml; it is read when the mod loads, once per test class. */
    public static void config(Path runDir, String lines) {
        try {
            Files.createDirectories(runDir.resolve("config"));
            Files.writeString(runDir.resolve("config/kingdoms-common.toml"), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the console lines and returns what they printed. */
    public String run(String... lines) {
        // Reset first so the result holds only what these lines printed, not startup or earlier
        // runs.
        out.reset();
        for (String line : lines) {
            Console.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        // A run that ended with "stop" has already stopped the server, so stop only one still
        // running.
        if (Launcher.server() != null) {
            Launcher.stop();
        }
    }
}
