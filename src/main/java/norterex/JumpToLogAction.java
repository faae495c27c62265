/*
 * Enables itself only while the scope's current context names a repository. On perform it hands
 * that repository to a LogNavigator, along with the HEAD commit hash when the context is a
 * SelectionModel whose snapshot knows one; otherwise the hash passed is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Jump to Log: brings the repository's Log window to front (opening one if none is open) with the HEAD commit selected. */
public final class JumpToLogAction extends ActionBase {
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final LogNavigator navigator;

    public JumpToLogAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Jump to Log");
        this.scope = scope;
        navigator = new LogNavigator(environment);
    }

    @Override
    protected boolean isEnabledNow() {
        final ActionContext context = scope.getContext();
        return context != null && context.getRepoRef() != null;
    }

    @Override
    protected void perform() {
        final ActionContext context = scope.getContext();
        // The context can change between the enabled check and the run, so it is read and checked
        // again here.
        if (context == null || context.getRepoRef() == null) {
            return;
        }
        final GitFlowContext snapshot = context instanceof SelectionModel selection ? selection.getContext(false) : null;
        final CommitId head = snapshot != null ? snapshot.getHeadCommit() : null;
        navigator.select(context.getRepoRef(), head != null ? head.getHash() : null, false);
    }
}
