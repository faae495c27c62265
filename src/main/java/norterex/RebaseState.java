package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rebase in progress: the commit being applied and its message, as git keeps them in the git directory.
 */
public final class RebaseState {

    @NotNull
    private final CommitId currentCommit;
    @Nullable
    private final String message;

    public RebaseState(@NotNull CommitId currentCommit, @Nullable String message) {
        this.currentCommit = currentCommit;
        this.message = message;
    }

    /** The state of the rebase in the git directory, null if no rebase stopped at a commit. */
    @Nullable
    public static RebaseState read(@NotNull Path gitDir) {
        Path dir = Files.isDirectory(gitDir.resolve("rebase-merge")) ? gitDir.resolve("rebase-merge") : gitDir.resolve("rebase-apply");
        String commit = readLine(gitDir.resolve("REBASE_HEAD"));
        if (commit == null) {
            commit = readLine(dir.resolve("stopped-sha"));
        }
        if (commit == null) {
            commit = readLine(dir.resolve("original-commit"));
        }
        if (commit == null || !Files.isDirectory(dir)) {
            return null;
        }
        String message = readText(dir.resolve("message"));
        return new RebaseState(new CommitId(commit), message);
    }

    /** The commit the rebase picks next; not known from the state files that are read. */
    @Nullable
    public CommitId getNextCommit() {
        return null;
    }

    @NotNull
    public CommitId getCurrentCommit() {
        return currentCommit;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    static String readLine(@NotNull Path file) {
        String text = readText(file);
        return text != null && !text.trim().isEmpty() ? text.trim() : null;
    }

    @Nullable
    private static String readText(@NotNull Path file) {
        try {
            return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
