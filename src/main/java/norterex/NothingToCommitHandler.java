package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmed to go on with a rebase that has nothing (left) to commit at this step.
 */
final class NothingToCommitHandler extends AbstractTask {

    private final RebaseContinueFlow flow;

    NothingToCommitHandler(@NotNull RebaseContinueFlow flow) {
        this.flow = flow;
    }

    @Override
    protected void execute() {
        flow.runRebaseContinue(flow.rebaseContext.getUiContext());
    }
}
