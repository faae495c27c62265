package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An internal inconsistency found while computing something, reported with what was being done and the data.
 */
public final class DiagnosticException extends RuntimeException {

    public DiagnosticException(@NotNull String operation, @NotNull String details) {
        super(operation + ": " + details);
    }
}
