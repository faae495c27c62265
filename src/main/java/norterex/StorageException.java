package norterex;

import org.jetbrains.annotations.Nullable;

/** The git executable could not be run; recoverable when a different executable setting may fix it. */
public class StorageException extends GitException2 {
    private final boolean recoverable;

    public StorageException(String message, @Nullable Throwable cause, boolean recoverable) {
        super(message, cause);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
