/*
 * Reads the debug.verbose setting once, when the class loads, into one shared instance, so later
 * changes to the setting are not seen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Switches for extra diagnostic output (setting "debug.verbose"). */
public final class DebugSettings {

    private static final DebugSettings INSTANCE = new DebugSettings(Settings.getBoolean("debug.verbose", false));

    private final boolean verbose;

    private DebugSettings(boolean verbose) {
        this.verbose = verbose;
    }

    @NotNull
    public static DebugSettings getInstance() {
        return INSTANCE;
    }

    public boolean isVerbose() {
        return verbose;
    }
}
