package norterex;

import org.jetbrains.annotations.NotNull;

/** The pop-up menu on a context menu's selection: all the window's context actions, those that don't apply disabled. */
public final class ContextPopupAction extends UseCaseMenuAction {
    public ContextPopupAction(@NotNull UseCaseProvider provider, @NotNull ActionScope scope) {
        super("Context Menu", provider, scope, UseCaseProvider.ANY, false);
    }
}
