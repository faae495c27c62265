package norterex;

/** The operation was cancelled (by the user or because its CancelFlag was set). */
public class AuthException extends GitException2 {
    public AuthException() {
        super("Cancelled");
    }

    public AuthException(Throwable cause) {
        super("Cancelled", cause);
    }
}
