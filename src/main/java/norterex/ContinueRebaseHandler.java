/*
 * Hands a confirmed continuation to the shared RebaseContinueFlow, passing the UI context captured
 * at construction rather than the flow's own rebase context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmed to continue the rebase.
 */
final class ContinueRebaseHandler extends AbstractTask {

    private final RebaseContinueFlow flow;
    private final UiContext ui;

    ContinueRebaseHandler(@NotNull RebaseContinueFlow flow, @NotNull UiContext ui) {
        this.flow = flow;
        this.ui = ui;
    }

    @Override
    protected void execute() {
        flow.runRebaseContinue(ui);
    }
}
