package norterex;

import org.jetbrains.annotations.Nullable;

/** A git operation failed; the message is git's (or ours), the details say more for the error dialog. */
public class GitException2 extends Exception {
    @Nullable
    private final String details;

    public GitException2(String message) {
        this(message, (String) null);
    }

    public GitException2(String message, @Nullable String details) {
        super(message);
        this.details = details;
    }

    public GitException2(String message, Throwable cause) {
        super(message, cause);
        this.details = null;
    }

    public GitException2(Throwable cause) {
        this(cause, null);
    }

    public GitException2(Throwable cause, @Nullable String details) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    @Nullable
    public String getDetail() {
        return details;
    }

    // multi-line git output is shown as is, a single sentence is wrapped
    public boolean isDetailsWrapped() {
        return details != null && details.indexOf('\n') < 0;
    }

    public boolean hasLinks() {
        return details != null && details.contains("://");
    }
}
