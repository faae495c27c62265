package norterex;

import org.jetbrains.annotations.NotNull;

/** Next Change / Previous Change: the diff moves to the next or previous changed file of the Files view. */
public final class ChangeNavigation {
    private ChangeNavigation() {
    }

    @NotNull
    public static ActionBase next(@NotNull ActionScope scope, @NotNull ChangeNavigator navigator) {
        return new Step("Next Change", 1, scope, navigator);
    }

    @NotNull
    public static ActionBase previous(@NotNull ActionScope scope, @NotNull ChangeNavigator navigator) {
        return new Step("Previous Change", -1, scope, navigator);
    }

    /** Enabled while the Files view has files. */
    static class Step extends ActionBase {
        final ActionScope scope;
        final int direction;
        private final ChangeNavigator navigator;

        Step(@NotNull String text, int direction, @NotNull ActionScope scope, @NotNull ChangeNavigator navigator) {
            super(text);
            this.direction = direction;
            this.scope = scope;
            this.navigator = navigator;
        }

        @Override
        protected boolean isEnabledNow() {
            return scope.getContext() instanceof SelectionModel && !((SelectionModel) scope.getContext()).getFiles().isEmpty();
        }

        @Override
        protected void perform() {
            navigator.selectChange(direction);
        }
    }

    /** For a context menu: enabled when one file is selected and there is a file after (before) it. */
    static boolean hasNeighbour(@NotNull ActionScope scope, int direction) {
        if (!(scope.getContext() instanceof SelectionModel)) {
            return false;
        }
        final SelectionModel selection = (SelectionModel) scope.getContext();
        final int index = selection.getFiles().indexOf(selection.getSelectedFileChange());
        return index >= 0 && index + direction >= 0 && index + direction < selection.getFiles().size();
    }
}
