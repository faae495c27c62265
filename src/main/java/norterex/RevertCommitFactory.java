package norterex;

import java.nio.file.Files;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Revert Commit: a new commit that undoes the selected one (`git revert`, a merge against its first parent); a conflict stops it. */
public final class RevertCommitFactory extends HistoryJobFactory {

    public RevertCommitFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Revert Commit");
    }

    @NotNull
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        final CommitId commit = commits.get(0);
        return new RepoJobFactory.Job(repo.getRepoKey(), "Revert Commit", (context, monitor) -> {
            final boolean merge = context.getRepoConfig().getCommit(commit).getParents().size() > 1;
            context.getRevertSupport().revertCommit(commit, merge ? 1 : null, true, monitor);
            return Files.exists(context.getRepoConfig().getGitDir().resolve("REVERT_HEAD")) ? "Reverting stopped at conflicts. Resolve them and commit, or abort the revert." : null;
        }, environment.getRefresher());
    }
}
