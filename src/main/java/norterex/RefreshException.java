package norterex;

import org.jetbrains.annotations.NotNull;

/** A refresh failed; the cause says why. */
public class RefreshException extends RuntimeException {
    public RefreshException(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
