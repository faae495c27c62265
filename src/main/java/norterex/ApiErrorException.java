package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * An error answer of a hosting provider's API, with its HTTP status.
 */
public class ApiErrorException extends IOException {
    private final int statusCode;

    public ApiErrorException(@NotNull String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ApiErrorException(@NotNull IOException cause, int statusCode) {
        super(cause.getMessage(), cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
