package norterex;

import org.jetbrains.annotations.NotNull;

/** The pop-up menu on the selected commits: all the window's context actions, those that don't apply to the commits disabled. */
public final class CommitsPopupAction extends UseCaseMenuAction {
    public CommitsPopupAction(@NotNull UseCaseProvider provider, @NotNull ActionScope scope) {
        super("Context Menu", provider, scope, UseCaseProvider.COMMITS, false);
    }
}
