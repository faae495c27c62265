package norterex;

import org.jetbrains.annotations.Nullable;

/** A git command ended with an exit code its caller does not accept. */
public class GitCommandException extends GitException2 {
    private final int exitCode;

    public GitCommandException(String message) {
        this(message, null, -1);
    }

    public GitCommandException(String message, @Nullable String details, int exitCode) {
        super(message, details);
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
