package norterex;

import org.jetbrains.annotations.NotNull;

/** Writes to a command's output where a rebase that stopped for the user (edit, split, conflict) stands. */
public final class CommandLog {

    @NotNull
    private final RepoConfig repo;

    public CommandLog(@NotNull RepoConfig repo) {
        this.repo = repo;
    }

    public void record(@NotNull ProgressMonitor3 monitor) {
        RebaseStatus status = RebaseStatus.read(repo.getGitDir());
        if (!status.isRebasing()) {
            return;
        }
        CommitId commit = status.getCommit();
        monitor.onInfo(commit != null ? "The rebase stopped at " + RevisionLabels.format(commit) + "; continue it when done." : "The rebase is in progress.");
    }
}
