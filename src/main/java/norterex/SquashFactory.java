package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Squash: the selected commits of the current branch become one commit (at the oldest) with their messages one after the other. */
public final class SquashFactory extends HistoryJobFactory {

    public SquashFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Squash Commits");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return commits.size() > 1 && repo.getStateType() == RepositoryStateType.NONE;
    }

    @NotNull
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        return rewrite(repo, commits, false, RewriteCommits::squash, ui);
    }
}
