package norterex;

/**
 * Thrown when the user cancels a prompt (e.g. for a two-factor security code) that a connection needs.
 */
public final class ConnectionException extends RuntimeException {
    public ConnectionException() {
        super("Cancelled by the user.");
    }
}
