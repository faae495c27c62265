package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit dragged in the Log, with the repository it comes from.
 */
public final class DraggedCommit {

    @NotNull
    private final RepositoryAccess source;
    @NotNull
    private final CommitId commitId;

    public DraggedCommit(@NotNull RepositoryAccess source, @NotNull CommitId commitId) {
        this.source = source;
        this.commitId = commitId;
    }

    @NotNull
    public RepositoryAccess getSource() {
        return source;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }
}
