package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The application that hands out the loggers; null where it has none of its own for a name.
 */
public interface HostApp {
    @Nullable
    Logger getLogger(String name);
}
