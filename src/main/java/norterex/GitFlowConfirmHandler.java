package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmed to commit directly to the Git-Flow master branch: goes on with the commit.
 */
final class GitFlowConfirmHandler extends AbstractTask {

    private final Runnable continuation;

    GitFlowConfirmHandler(@NotNull CommitAction owner, @NotNull Runnable continuation) {
        this.continuation = continuation;
    }

    @Override
    protected void execute() {
        continuation.run();
    }
}
