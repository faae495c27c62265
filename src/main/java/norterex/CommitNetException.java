package norterex;

/** An internal state that should not occur. */
public class CommitNetException extends RuntimeException {
    public CommitNetException() {
    }

    public CommitNetException(String message) {
        super(message);
    }

    public CommitNetException(Throwable cause) {
        super(cause);
    }
}
