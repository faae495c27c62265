package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit while a rebase is in progress: with nothing to commit it offers to continue the rebase, with conflicts
 * it refuses, and otherwise the commit goes on (the rebase is continued afterwards).
 */
final class RebaseStateCheck extends RebaseContinueFlow {

    private final Runnable proceed;

    RebaseStateCheck(@NotNull CommitAction owner, @NotNull GitFlowContext repository, @NotNull RepoEnvironment environment, @Nullable CommitAction listener,
                     @NotNull Runnable proceed, @NotNull UiContext ui) {
        super(repository, environment, listener);
        this.proceed = proceed;
    }

    @Nullable
    @Override
    protected EdtTask createSplitWarning(@Nullable CommitId splitCommit) {
        return ui -> proceed.run();
    }

    void start() {
        startRebase();
    }
}
