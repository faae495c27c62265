package norterex;

/**
 * Handles a failed check or an internal error.
 */
public interface ThrowableHandler {
    void handleAssertion(String message, Throwable t);

    void handleError(String message, Throwable t);
}
