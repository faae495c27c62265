/*
 * A dialog action that hands its fixed result code to the OptionPage through buttonPressed when
 * started. It keeps the SWT buttons built for it in step with its text and enabled state.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a dialog button: pressing it hands its result code to the dialog
public final class ButtonAction extends ActionBase {

    private final OptionPage dialog;
    private final int resultCode;
    /**
     * Filled by ButtonFactory.create through attach. Buttons are never removed, so the loops skip
     * disposed ones.
     */
    private final List<Button> buttons = new ArrayList<>();

    public ButtonAction(@NotNull OptionPage dialog, @NotNull String label, int resultCode) {
        super(label);
        this.dialog = dialog;
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    protected void perform() {
        dialog.buttonPressed(resultCode);
    }

    @Override
    public void setText(@Nullable String text) {
        super.setText(text);
        for (Button button : buttons) {
            if (!button.isDisposed()) {
                // A null text shows as an empty label.
                button.setText(text != null ? text : "");
                // Lays out the parent again so the button is resized to the new label.
                button.getParent().layout(true);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Button button : buttons) {
            if (!button.isDisposed()) {
                button.setEnabled(enabled);
            }
        }
    }

    void attach(@NotNull Button button) {
        buttons.add(button);
    }
}
