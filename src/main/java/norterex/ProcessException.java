package norterex;

/** A process could not be started or run to its end. */
public class ProcessException extends Exception {
    public ProcessException(String message) {
        super(message);
    }

    public ProcessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public ProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
