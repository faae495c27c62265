package norterex;

/** Switches for extra diagnostic logging. */
final class DebugFlags {
    static final boolean verbose = Settings.getBoolean("debug.verbose", false);

    private DebugFlags() {
    }
}
