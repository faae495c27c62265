package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A merge or rebase of commits that could not be done. */
public class MergeException extends Exception {
    public MergeException(@NotNull String message) {
        super(message);
    }

    public MergeException(@NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
