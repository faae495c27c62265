package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the opened repository up to date with the refs a fetch has written, so that what follows (merge or rebase
 * of the current branch) sees the fetched remote branches.
 */
final class RefSync {
    private final RepoContext4 context;

    RefSync(@NotNull RepoContext4 context) {
        this.context = context;
    }

    /** The checked-out branch, which a pull integrates into; null when HEAD is detached. */
    @Nullable
    LocalRef getTarget() {
        RepoConfig config = context.getRepoConfig();
        BranchName branch = config.getCurrentBranch();
        return branch != null ? new LocalRef(branch, config.getHeadCommit()) : null;
    }

    static void sync(@NotNull BranchHandle remote, @NotNull RepoContext4 context) {
        RepoUpdater.update(context.getRepoConfig());
    }

    static void sync(@NotNull BranchHandle remote, @NotNull RepoContext4 context, @NotNull ProgressMonitor3 monitor) {
        sync(remote, context);
        monitor.onInfo("Updated the remote branches of " + remote.getName() + ".");
    }
}
