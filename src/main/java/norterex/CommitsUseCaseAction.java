package norterex;

import org.jetbrains.annotations.NotNull;

/** Show Actions in the commits view: the menu of the actions that apply to the selected commits. */
public final class CommitsUseCaseAction extends UseCaseMenuAction {
    public CommitsUseCaseAction(@NotNull UseCaseProvider provider, @NotNull ActionScope scope) {
        super("Show Actions...", provider, scope, UseCaseProvider.COMMITS, true);
    }
}
