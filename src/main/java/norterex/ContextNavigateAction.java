package norterex;

import org.jetbrains.annotations.NotNull;

/** Show in Log on a context menu: selects the commit selected there in the repository's Log window. */
public final class ContextNavigateAction extends ActionBase {
    @NotNull
    private final LogNavigator navigator;
    @NotNull
    private final ActionScope scope;

    public ContextNavigateAction(@NotNull LogNavigator navigator, @NotNull ActionScope scope) {
        super("Show in Log");
        this.navigator = navigator;
        this.scope = scope;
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
