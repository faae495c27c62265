package norterex;

/** A refresh was given up on purpose (e.g. the repository is busy); nothing is reported. */
public class RefreshSkippedException extends RuntimeException {
    public RefreshSkippedException(String reason) {
        super(reason);
    }
}
