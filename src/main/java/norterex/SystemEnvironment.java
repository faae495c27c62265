package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The environment of this build of the program.
 */
public final class SystemEnvironment extends EnvironmentInfo {
    private static final SystemEnvironment INSTANCE = new SystemEnvironment();

    private SystemEnvironment() {
        super("1.0", 1);
    }

    @NotNull
    public static SystemEnvironment getInstance() {
        return INSTANCE;
    }

    // whether this installation may send data to the vendor: off with -Dnorterex.offline=true
    public boolean isActive() {
        return !Settings.getBoolean("norterex.offline", false);
    }
}
