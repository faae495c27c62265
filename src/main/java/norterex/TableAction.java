package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action on the selected rows of a table; enabled after {@link #isEnabled(Object)} whenever the selection changes. */
abstract class TableAction extends ActionBase {
    @NotNull
    protected final TableSelection selection;
    @Nullable
    private Shortcut shortcut;

    protected TableAction(@NotNull TableSelection selection) {
        this.selection = selection;
    }

    /** Whether the action applies to the selection; by default whether something is selected. */
    protected boolean isEnabled(@NotNull TableSelection selection) {
        return !selection.getItems().isEmpty();
    }

    protected boolean isEnabled(@NotNull Object selection) {
        return isEnabled((TableSelection)selection);
    }

    protected abstract void perform(@NotNull Object selection);

    @Override
    protected final void perform() {
        perform(selection);
    }

    void setTitle(@NotNull String title) {
        setText(title);
    }

    void setShortcut(@Nullable Shortcut shortcut) {
        this.shortcut = shortcut;
    }

    /** Makes the shortcut start the action in the table. */
    void register() {
        if (shortcut != null) {
            selection.getTable().addShortcut(shortcut, this);
        }
    }

    void update() {
        setEnabled(isEnabled((Object)selection));
    }
}
