package norterex;

import org.jetbrains.annotations.NotNull;

/** Told when a Log graph has been (re)built, so that the Log window can show it. */
public interface LogCallback {
    void graphLoaded(@NotNull LogGraphLoader loader, @NotNull LogContext log);
}
