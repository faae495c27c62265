package norterex;

import org.jetbrains.annotations.NotNull;

/** Receives messages meant for the user (shown in the output view, written to a log). */
@FunctionalInterface
public interface Notifier {
    void show(@NotNull Object message);
}
