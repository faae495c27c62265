package norterex;

import org.jetbrains.annotations.NotNull;

/** A switch met a value it doesn't handle (an internal error). */
public class UnexpectedCaseException extends CommitNetException {
    public UnexpectedCaseException(@NotNull String value) {
        super("Unexpected case: " + value);
    }
}
