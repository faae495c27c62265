package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Continue Rebase: stages the resolved changes and continues the rebase in progress (or skips an empty step, finishes a split). */
public final class RebaseContinueFactory extends HistoryJobFactory {

    public RebaseContinueFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Continue Rebase...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return repo.getStateType() == RepositoryStateType.REBASING;
    }

    @Nullable
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        new RebaseContinueFlow(repo, environment, null).startRebase();
        return null;
    }
}
