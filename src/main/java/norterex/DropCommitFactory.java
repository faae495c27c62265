package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Drop Commit: removes the selected commits from the current branch; the later commits are rebased. */
public final class DropCommitFactory extends HistoryJobFactory {

    public DropCommitFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Drop Commit");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return !commits.isEmpty() && repo.getStateType() == RepositoryStateType.NONE;
    }

    @NotNull
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        return rewrite(repo, commits, false, RewriteCommits::drop, ui);
    }
}
