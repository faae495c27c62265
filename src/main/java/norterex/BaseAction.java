package norterex;

import org.jetbrains.annotations.NotNull;

/** An action on the selection of a repository window's view: enabled while it applies to the selection. */
public abstract class BaseAction extends ActionBase {
    @NotNull
    protected final SelectionModel selection;

    protected BaseAction(@NotNull SelectionModel selection) {
        this.selection = selection;
    }

    /** Whether the action also applies when nothing is selected. */
    protected boolean allowsEmpty() {
        return false;
    }

    /** Whether the action applies to the input (by default: something is selected, or {@link #allowsEmpty()}). */
    protected boolean isApplicable(@NotNull ActionInput input) {
        return allowsEmpty() || !selection.getSelectedItems(true, false).isEmpty();
    }

    /** Re-reads the selection and enables the action when it applies. */
    public void update() {
        setEnabled(selection.isValid(true) && isApplicable(selection));
    }

    @Override
    protected void perform() {
        run(selection);
    }

    protected abstract void run(@NotNull Object input);
}
