package norterex;

import org.jetbrains.annotations.NotNull;

/** Steps shared by the merges of merge requests done on the server. */
final class MergeCommands {
    private MergeCommands() {
    }

    /**
     * The commit the server is to merge: the one the user has seen, which must be present locally.
     */
    @NotNull
    static CommitId resolveCommit(@NotNull CommitId commitId, @NotNull RepoConfig repo, @NotNull CancelFlag cancelFlag) throws GitException2 {
        if (cancelFlag.isCancelled()) {
            throw new GitException2("Cancelled.");
        }
        if (!repo.hasObject(commitId)) {
            throw new GitException2("Commit " + commitId.getHash() + " is not present in " + repo.getPath() + ".", "Fetch the merge request and try again.");
        }
        return commitId;
    }
}
