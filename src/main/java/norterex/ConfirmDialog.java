/*
 * Builds a yes/cancel question on BaseDialog with a configurable confirming button. Dangerous
 * questions get the warning image and the affirmative-dangerous role. An optional delay keeps the
 * confirming button disabled for the first seconds after the countdown starts. The static show
 * method opens a non-dangerous dialog and runs its callback only when the dialog returns OK.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a question with a confirming button and Cancel; a dangerous question has a warning icon and Cancel as default
public class ConfirmDialog extends BaseDialog {

    private final String cancelLabel;
    private final boolean dangerous;
    private int confirmDelaySeconds;

    public ConfirmDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull String okLabel, boolean dangerous, @NotNull UiContext uiContext) {
        // The image follows the dangerous flag: WARNING when dangerous, QUESTION otherwise; Cancel
        // gets the standard label.
        this(dangerous ? WARNING : QUESTION, key, title, message, detail, okLabel, ButtonLabels.cancel(), dangerous, uiContext);
    }

    public ConfirmDialog(@NotNull DialogImage kind, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull String okLabel, @NotNull String cancelLabel, boolean dangerous, @NotNull UiContext uiContext) {
        super(kind, key, title, message, detail, uiContext);
        this.cancelLabel = cancelLabel;
        this.dangerous = dangerous;
        getOkButton().setText(okLabel);
    }

    // asks and runs onConfirm when the user confirms
    public static void show(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull String okLabel,
                            @Nullable Object owner, @NotNull String helpId, @NotNull UiContext uiContext, @NotNull Runnable onConfirm) {
        // Always builds a non-dangerous dialog; owner and helpId play no part in what is shown.
        if (new ConfirmDialog(key, title, message, detail, okLabel, false, uiContext).open() == OK) {
            onConfirm.run();
        }
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        Button ok = addButton(getOkButton(), dangerous ? ButtonRole.AFFIRMATION_DANGEROUS : ButtonRole.AFFIRMATION, buttons, prefs);
        Button cancel = addButton(cancelLabel, CANCEL, ButtonRole.CANCEL, buttons, prefs);
        // The returned button is the one the dialog treats as default, so a dangerous question
        // answers Cancel when the user just presses Enter.
        return dangerous ? cancel : ok;
    }

    // the confirming button becomes enabled only after the given number of seconds
    public void setDefaultButton(int delaySeconds) {
        // Only records the delay; it takes effect in startCountdown, so it must be set before the
        // dialog starts its countdown, and zero or a negative value means no delay.
        confirmDelaySeconds = delaySeconds;
    }

    @Override
    protected void startCountdown() {
        super.startCountdown();
        if (confirmDelaySeconds > 0) {
            getOkButton().setEnabled(false);
            // Seconds become milliseconds for the SWT timer, e.g. 3 gives 3000;
            // Display.getCurrent() is null off the UI thread, so this must run there.
            Display.getCurrent().timerExec(confirmDelaySeconds * 1000, () -> getOkButton().setEnabled(true));
        }
    }

    public void onResult(@NotNull AbstractTask task) {
        show(task);
    }

    public void onConfirm(@NotNull AbstractTask task) {
        show(task);
    }

    public void open(@NotNull AbstractTask task) {
        show(task);
    }

    public void setTask(@NotNull AbstractTask task) {
        show(task);
    }

    public void setAction(@NotNull AbstractTask task) {
        show(task);
    }
}
