package norterex;

import org.jetbrains.annotations.NotNull;

/** Rename detection met an inconsistent state (an internal error); the message holds a dump of the state. */
public class RenameException extends CommitNetException {
    public RenameException(@NotNull String action, @NotNull String dump) {
        super("Rename detection failed (" + action + "):\n" + dump);
    }
}
