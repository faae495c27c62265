package norterex;

import org.jetbrains.annotations.NotNull;

/** Show Log on a commit: opens a new Log window of the repository with that commit selected. */
public final class CommitsShowLogAction extends ActionBase {
    @NotNull
    private final ActionScope scope;
    @NotNull
    private final LogNavigator navigator;

    public CommitsShowLogAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment) {
        super("Show Log");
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
            navigator.select(context.getRepoRef(), commit, true);
        }
    }
}
