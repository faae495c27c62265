package norterex;

import org.jetbrains.annotations.NotNull;

/** The hosting provider's data could not be synchronized. */
public final class SyncFailedException extends RuntimeException {
    public SyncFailedException(@NotNull String message) {
        super(message);
    }
}
