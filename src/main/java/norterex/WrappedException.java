package norterex;

import org.jetbrains.annotations.NotNull;

/** Carries a checked exception through code that cannot throw it; the cause is the real error. */
public class WrappedException extends RuntimeException {
    public WrappedException(@NotNull Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
