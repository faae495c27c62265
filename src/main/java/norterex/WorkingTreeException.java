package norterex;

import org.jetbrains.annotations.NotNull;

/** A repository path can't be mapped to a file of the working tree (e.g. a name the file system doesn't allow). */
public class WorkingTreeException extends RuntimeException {
    public WorkingTreeException(@NotNull String message) {
        super(message);
    }

    public WorkingTreeException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
