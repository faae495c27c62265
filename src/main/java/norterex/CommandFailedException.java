package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A git command ended with an exit code it must not have; the details hold what it printed. */
public class CommandFailedException extends GitException2 {
    public CommandFailedException(@NotNull String message, @Nullable String details) {
        super(message, details);
    }
}
