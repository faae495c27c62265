/*
 * Dialog that edits a stash message and keeps the confirmed text for the caller. The message
 * passed in fills the field, and validation marks the dialog invalid while the text is blank.
 * okPressed copies the text back so getMessage returns it after closing. If the dialog is
 * cancelled, getMessage still returns the message it was created with.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashRenameDialog
extends ConfigDialogBase {
    private MessageField messageField;
    /**
     * Starts as the constructor's message and is replaced only in okPressed.
     */
    private String message;

    public StashRenameDialog(@Nullable String message, @NotNull HelpContext helpContext, @NotNull UiContext uiContext) {
        super(268437616, "sgStashRename", "Rename Stash", "Enter the new message for the stash", uiContext);
        if (helpContext == null) {
            StashRenameDialog.throwNullCheckFailure(0);
        }
        if (uiContext == null) {
            StashRenameDialog.throwNullCheckFailure(1);
        }
        this.message = message;
        this.setImage(Images.stash());
        this.getOkButton().setText("Rename");
        this.setHelpTopic("git.stashRename", 500, helpContext);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite) {
        if (composite == null) {
            StashRenameDialog.throwNullCheckFailure(2);
        }
        Composite composite2 = LayoutUtil.createComposite(composite);
        this.messageField = new MessageField("Message", true, true, composite2);
        this.messageField.setMinimumSize(new Point(300, 75));
        this.messageField.setText(this.message);
        // Registers the field with validator so that text changes feed into validation.
        this.messageField.addListener(validator);
        FileChooserBinder fileChooserBinder = FileChooserBinder.create(composite2);
        fileChooserBinder.beginGroup();
        // The field control goes in a group on the current row with the given boolean layout
        // flags; its label is added after the group, on the next row.
        fileChooserBinder.add(this.messageField.getControl(), fileChooserBinder.currentRow(), 0, 1, 1, true, true, true, false);
        fileChooserBinder.endGroup();
        fileChooserBinder.add(this.messageField.getLabel(), fileChooserBinder.nextRow(), 0);
        if (composite2 == null) {
            StashRenameDialog.throwNullCheckFailure(3);
        }
        return composite2;
    }

    @Override
    protected void updateValidation() { // a blank message is no name for the stash
        // A field that doesn't exist yet counts as valid; otherwise a message of only spaces trims
        // to nothing and is invalid, while "wip " passes.
        validator.setValid(this.messageField == null || !this.messageField.getText().trim().isEmpty());
    }

    @Override
    protected void okPressed() {
        // Copied before super.okPressed so the value is in place once the dialog closes.
        this.message = this.messageField.getText();
        super.okPressed();
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }

    /**
     * Index 3 is the return-value check and throws IllegalStateException; every other index names
     * a parameter and throws IllegalArgumentException.
     */
    private static void throwNullCheckFailure(int index) {
        String message;
        switch (index) {
            case 3: {
                message = "@NotNull method must not return null";
                break;
            }
            default: {
                message = "Argument %s for @NotNull parameter must not be null";
                break;
            }
        }
        int argCount;
        switch (index) {
            case 3: {
                argCount = 0;
                break;
            }
            default: {
                argCount = 1;
                break;
            }
        }
        Object[] args = new Object[argCount];
        switch (index) {
            case 1: {
                args[0] = "2";
                break;
            }
            case 2: {
                args[0] = "0";
                break;
            }
            case 3: {
                break;
            }
            default: {
                args[0] = "1";
                break;
            }
        }
        String text = String.format(message, args);
        switch (index) {
            case 3: {
                throw new IllegalStateException(text);
            }
        }
        throw new IllegalArgumentException(text);
    }
}
