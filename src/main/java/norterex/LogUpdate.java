package norterex;

import org.jetbrains.annotations.NotNull;

/** What a working-tree source found for a Log about to be loaded. */
public final class LogUpdate {
    /** No working tree to show. */
    public static final LogUpdate NONE = new LogUpdate(new LogDetails(null, false, false));

    @NotNull
    private final LogDetails details;

    public LogUpdate(@NotNull LogDetails details) {
        this.details = details;
    }

    @NotNull
    public LogDetails getDetails() {
        return details;
    }
}
