package norterex;

import org.jetbrains.annotations.NotNull;

/** Previous Change on a context menu: from the one selected file to the previous changed file, its diff shown. */
public final class ContextPreviousChangeAction extends ChangeNavigation.Step {
    public ContextPreviousChangeAction(@NotNull ActionScope scope, @NotNull ChangeNavigator navigator) {
        super("Previous Change", -1, scope, navigator);
    }

    @Override
    protected boolean isEnabledNow() {
        return ChangeNavigation.hasNeighbour(scope, direction);
    }
}
