// Stands in for the svngitkit progress sink of a command: the messages a long command reports.
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommandProgress {
    CommandProgress NONE = message -> { };

    void onMessage(@NotNull String message);
}
