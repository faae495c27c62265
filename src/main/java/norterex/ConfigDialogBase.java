package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that asks for a few settings before something runs: message, the subclass's controls ({@link #createControl}),
 * a button bar ({@link #createButtons(DialogButtons)}, OK and Cancel unless overridden); {@link #okPressed} takes the input,
 * {@link #updateValidation} sets what may be pressed, {@link #cleanup} releases what the controls hold.
 */
public abstract class ConfigDialogBase extends BaseDialog {
    // the buttons that need valid input, and the listener the input controls notify
    protected final ValidationGroup validator = new ValidationGroup(this::updateValidation);

    protected ConfigDialogBase(int style, @NotNull String key, @NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
    }

    protected ConfigDialogBase(int style, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable Image icon, @NotNull UiContext uiContext) {
        this(style, key, title, message, uiContext);
        setImage(icon);
    }

    @Override
    @Nullable
    protected final Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        createButtons(buttons);
        updateValidation();
        return null;
    }

    // OK (the default button) and Cancel
    protected void createButtons(@NotNull DialogButtons buttons) {
        Button ok = addButton(getOkButton(), ButtonRole.AFFIRMATION, buttons, null);
        validator.register(ok);
        setDefaultButton(ok);
        addButton(ButtonLabels.cancel(), CANCEL, ButtonRole.CANCEL, buttons, null);
    }

    // called once the buttons exist; enables or disables them after the input
    protected void updateValidation() {
    }

    // called when the dialog closes
    protected void cleanup() {
    }

    @Override
    protected void dispose() {
        cleanup();
        super.dispose();
    }
}
