/*
 * Question or warning dialog asking whether to stash local changes before retrying an operation.
 * It offers Save Stash (id 8), an optional Discard (id 4) and Cancel (id -1), plus an optional
 * auto-stash checkbox bound to the preference store. The checkbox state is copied on every button
 * press, so isAutoStashChecked can be read after the dialog has closed.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class StashConfirmationDialog
extends BaseDialog {
    /**
     * autoStashEnabled gates the Discard button and discardEnabled gates the checkbox; see
     * createButtons.
     */
    private final boolean autoStashEnabled;
    private final boolean discardEnabled;
    Button autoStashCheckbox;
    private boolean autoStashChecked;

    public StashConfirmationDialog(boolean warning, String operationName, String prompt, String note, boolean autoStashEnabled, boolean discardEnabled, @NotNull UiContext uiContext) {
        // The null check on uiContext comes after the super call, which Java requires to come
        // first.
        super(warning ? WARNING : QUESTION, "sgStashOnDemandConfirmation", operationName, prompt, note, uiContext);
        if (uiContext == null) {
            StashConfirmationDialog.throwNullCheckFailure(0);
        }
        this.autoStashEnabled = autoStashEnabled;
        this.discardEnabled = discardEnabled;
    }

    @Override
    protected Button createButtons(@NotNull DialogButtons dialogButtons, @NotNull PrefStore prefStore) {
        if (dialogButtons == null) {
            StashConfirmationDialog.throwNullCheckFailure(1);
        }
        if (prefStore == null) {
            StashConfirmationDialog.throwNullCheckFailure(2);
        }
        if (this.discardEnabled) {
            this.autoStashCheckbox = dialogButtons.addButton("Automatically save stash");
            prefStore.bind(this.autoStashCheckbox);
        }
        Button button = this.createButton("Save Stash", 8, ButtonRole.AFFIRMATION, dialogButtons, prefStore);
        if (this.autoStashEnabled) {
            Button discardButton = this.createButton("Discard", 4, ButtonRole.AFFIRMATION_DANGEROUS, dialogButtons, prefStore);
            // Discard is tied to the checkbox only when both were created; the listener disables
            // Discard while the box is ticked.
            if (this.autoStashCheckbox != null) {
                this.autoStashCheckbox.addSelectionListener(new AutoStashToggleListener(this, discardButton));
            }
        }
        // Cancel, unlike the other buttons, gets no preference store.
        this.createButton(ButtonLabels.cancel(), -1, ButtonRole.CANCEL, dialogButtons, null);
        return button;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (this.autoStashCheckbox != null) {
            // Captured before super.buttonPressed, so the value reflects the box at the moment any
            // button was pressed; it stays false when no checkbox exists.
            this.autoStashChecked = this.autoStashCheckbox.getSelection();
        }
        super.buttonPressed(buttonId);
    }

    public boolean isAutoStashChecked() {
        return this.autoStashChecked;
    }

    /**
     * Maps the call-site index to the argument text placed in the message and always throws
     * IllegalArgumentException.
     */
    private static void throwNullCheckFailure(int index) {
        String message = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[1];
        switch (index) {
            case 1: {
                args[0] = "0";
                break;
            }
            case 2: {
                args[0] = "1";
                break;
            }
            default: {
                args[0] = "6";
            }
        }
        String text = String.format(message, args);
        throw new IllegalArgumentException(text);
    }
}
