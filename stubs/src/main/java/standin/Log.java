// The game stand-in's console output: every line the game shows is printed here.
package standin;

import java.io.PrintStream;

public final class Log {
    private static PrintStream out = System.out;

    private Log() {
    }

    /** Prints one line; the game's formatting codes (a section sign and one character) are left out. */
    public static synchronized void out(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
        out.flush();
    }

    public static synchronized void setOut(PrintStream stream) {
        out = stream;
    }
}
