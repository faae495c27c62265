package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * All changes of the split commit have been committed: continues the rebase.
 */
final class ContinueAfterSplitHandler extends AbstractTask {

    private final RebaseContinueFlow flow;

    ContinueAfterSplitHandler(@NotNull RebaseContinueFlow flow) {
        this.flow = flow;
    }

    @Override
    protected void execute() {
        flow.runRebaseContinue(flow.rebaseContext.getUiContext());
    }
}
