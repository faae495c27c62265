package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An unchecked failure with a short message for the user and optional details.
 */
public class LogRuntimeException extends RuntimeException {

    @Nullable
    private final String details;

    public LogRuntimeException(@NotNull String message) {
        this(message, null);
    }

    public LogRuntimeException(@NotNull String message, @Nullable String details) {
        super(message);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
