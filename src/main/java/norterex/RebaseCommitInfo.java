package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit a rebase stopped at for modifying or splitting, and its original message.
 */
final class RebaseCommitInfo {

    private RebaseCommitInfo() {
    }

    @Nullable
    static CommitId getCommit(@NotNull RepoConfig repo) {
        return RebaseStatus.read(repo.getGitDir()).getCommit();
    }

    @Nullable
    static String getMessage(@NotNull RepoConfig repo) {
        RebaseState state = RebaseState.read(repo.getGitDir());
        return state != null ? state.getMessage() : null;
    }
}
