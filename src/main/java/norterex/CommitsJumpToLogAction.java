package norterex;

import org.jetbrains.annotations.NotNull;

/** Jump to Log on a commit: brings the repository's Log window to front (opening one if none is open) with that commit selected. */
public final class CommitsJumpToLogAction extends ActionBase {
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final LogNavigator navigator;

    public CommitsJumpToLogAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Jump to Log");
        this.scope = scope;
        navigator = new LogNavigator(environment);
    }

    @Override
    protected boolean isEnabledNow() {
        final ActionContext context = scope.getContext();
        return context != null && context.getRepoRef() != null && LogNavigator.selectedCommit(context) != null;
    }

    @Override
    protected void perform() {
        final ActionContext context = scope.getContext();
        final String commit = LogNavigator.selectedCommit(context);
        if (commit != null && context.getRepoRef() != null) {
            navigator.select(context.getRepoRef(), commit, false);
        }
    }
}
