package norterex;

import org.jetbrains.annotations.NotNull;

/** Where the Subversion bridge writes its trace lines. */
public interface Log {

    void debug(@NotNull String message);

    void info(@NotNull String message);
}
