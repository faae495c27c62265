package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A question with two answers (results {@link #FIRST} and {@link #SECOND}) and, if cancellable, Cancel.
 */
public class ConfirmDialog2 extends BaseDialog {

    public static final int FIRST = 8;
    public static final int SECOND = 4;

    private final String firstLabel;
    private final String secondLabel;
    private final boolean cancellable;
    private final boolean dangerous;

    public ConfirmDialog2(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull String firstLabel, @NotNull String secondLabel,
                          boolean cancellable, boolean dangerous, @NotNull UiContext uiContext) {
        super(dangerous ? WARNING : QUESTION, key, title, message, detail, uiContext);
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.cancellable = cancellable;
        this.dangerous = dangerous;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        Button first = addButton(firstLabel, FIRST, dangerous ? ButtonRole.AFFIRMATION_DANGEROUS : ButtonRole.AFFIRMATION, buttons, prefs);
        Button second = addButton(secondLabel, SECOND, ButtonRole.OTHER, buttons, prefs);
        Button cancel = cancellable ? addButton(ButtonLabels.cancel(), CANCEL, ButtonRole.CANCEL, buttons, prefs) : null;
        return dangerous ? (cancel != null ? cancel : second) : first;
    }

    /** Opens the dialog and tells the listener the chosen answer. */
    public void show(@NotNull DialogCallback listener) {
        open(listener);
    }

    /** Opens the dialog and runs the task's choice: {@code onYes} for the first answer, {@code onNo} for the second. */
    public void show(@NotNull AbstractChoiceTask task) {
        int choice = open();
        if (choice == FIRST) {
            task.execute();
        }
        else if (choice == SECOND) {
            task.decline();
        }
    }

    /** Opens the dialog and runs the task if the first answer was chosen. */
    public void onConfirm(@NotNull AbstractTask task) {
        if (open() == FIRST) {
            task.execute();
        }
    }
}
