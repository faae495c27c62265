package norterex;

import org.jetbrains.annotations.NotNull;

/** Next Change on a context menu: from the one selected file to the next changed file, its diff shown. */
public final class ContextNextChangeAction extends ChangeNavigation.Step {
    public ContextNextChangeAction(@NotNull ActionScope scope, @NotNull ChangeNavigator navigator) {
        super("Next Change", 1, scope, navigator);
    }

    @Override
    protected boolean isEnabledNow() {
        return ChangeNavigation.hasNeighbour(scope, direction);
    }
}
