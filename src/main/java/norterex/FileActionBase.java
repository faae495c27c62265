/*
 * Base for actions driven by a SelectionModel. update() derives visibility and enabled state from
 * isVisibleFor and isEnabledFor, and run forwards to runFor, which subclasses relying on it must
 * override.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FileActionBase extends BaseAction {
    protected FileActionBase(@NotNull SelectionModel selection) {
        super(selection);
        if (selection == null) {
            failNull(0);
        }

    }

    // actions that decide per selection model (isEnabledFor, isVisibleFor, runFor) call this once constructed
    protected void init() {
        update();
    }

    protected boolean isEnabledFor(@NotNull SelectionModel model) {
        // Enabled when the model is valid and either empty selections are allowed or at least one
        // item is selected.
        return model.isValid(true) && (allowsEmpty() || !model.getSelectedItems(true, false).isEmpty());
    }

    protected boolean isVisibleFor(@NotNull SelectionModel model) {
        return true;
    }

    protected void runFor(@NotNull SelectionModel model) {
        throw new UnsupportedOperationException(getClass().getName() + " does not run on a selection model");
    }

    @Override
    public void update() {
        setVisibility(isVisibleFor(selection) ? Visibility.on : Visibility.off);
        setEnabled(isEnabledFor(selection));
    }

    @Override
    protected void run(@NotNull Object input) {
        // An input that is not a SelectionModel fails the cast with ClassCastException.
        runFor((SelectionModel)input);
    }

    private static void failNull(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
