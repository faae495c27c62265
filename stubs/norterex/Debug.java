// Stands in for the svngitkit debug helper: internal assertions and the engine's logger.
package norterex;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public final class Debug {
    private static final Logger LOGGER = Logger.getLogger("svngitkit");

    private Debug() {
    }

    @NotNull
    public static Logger getLogger() {
        return LOGGER;
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            fail("Assertion failed");
        }
    }

    public static void fail(@NotNull String message) {
        throw new IllegalStateException(message);
    }
}
