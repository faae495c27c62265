package norterex;

import org.jetbrains.annotations.NotNull;

/** Helpers for exceptions. */
final class ErrorUtils {
    private ErrorUtils() {
    }

    /** Records {@code suppressed} with {@code exception} (not with itself). */
    public static void addSuppressed(@NotNull Throwable exception, @NotNull Throwable suppressed) {
        if (exception != suppressed) {
            exception.addSuppressed(suppressed);
        }
    }
}
