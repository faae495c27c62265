package norterex;

import org.jetbrains.annotations.NotNull;

/** Show in Log on a context menu: selects the commit selected there in the repository's Log window. */
public class ContextNavigateAction extends ActionBase {
    @NotNull
    private final LogNavigator navigator;
    @NotNull
    private final ActionScope scope;
    private final boolean newWindow;

    public ContextNavigateAction(@NotNull LogNavigator navigator, @NotNull ActionScope scope) {
        this("Show in Log", navigator, scope, false);
    }

    // newWindow: a new Log window shows the commit, else the repository's open one
    protected ContextNavigateAction(@NotNull String text, @NotNull LogNavigator navigator, @NotNull ActionScope scope, boolean newWindow) {
        super(text);
        this.navigator = navigator;
        this.scope = scope;
        this.newWindow = newWindow;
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
            navigator.select(context.getRepoRef(), commit, newWindow);
        }
    }
}
