package norterex;

import org.jetbrains.annotations.NotNull;

/** Receives the timing statistics of a Log refresh. */
public interface StatLogger {
    void logStat(@NotNull String message);
}
