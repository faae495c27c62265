package norterex;

import org.jetbrains.annotations.NotNull;

/** The commit the Files view compares a path (file or one of its parent folders) against. */
public final class RangeCommitInfo {
    private final @NotNull RepoKey repoKey;
    private final @NotNull Range path;
    private final @NotNull CommitId commitId;

    public RangeCommitInfo(@NotNull RepoKey repoKey, @NotNull Range path, @NotNull CommitId commitId) {
        this.repoKey = repoKey;
        this.path = path;
        this.commitId = commitId;
    }

    public @NotNull RepoKey getRepoKey() {
        return repoKey;
    }

    public @NotNull Range getPath() {
        return path;
    }

    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    @Override
    public String toString() {
        return path + "@" + commitId;
    }
}
