package norterex;

import org.jetbrains.annotations.NotNull;

/** The commit that last changed a file shown as unchanged. */
public final class CommitRef2 {
    private final @NotNull CommitId commitId;

    public CommitRef2(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    public @NotNull CommitId getCommitId() {
        return commitId;
    }
}
