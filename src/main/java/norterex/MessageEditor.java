/*
 * A resizable dialog with a multi-line field and a button that opens the message menu. The
 * dialog's layout is restored from the view settings under "message.editor". Each edit of the
 * field revalidates the dialog, and a blank field disables it. The edited text is copied back only
 * when OK is pressed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a commit message in a dialog; the message menu (templates, recent messages, ...) offers texts to take over.
 * After OK, {@link #getText} is the edited message.
 */
final class MessageEditor extends ConfigDialogBase {
    @NotNull
    private final MenuItemBase messageMenu;
    @NotNull
    private final ViewSettings store;
    /**
     * Holds the initial text until okPressed replaces it, so after cancel getText returns what was
     * passed in.
     */
    @NotNull
    private String text;
    /**
     * Null until createControl has run; validation counts that state as valid.
     */
    @Nullable
    private Text textField;

    MessageEditor(@NotNull String title, @NotNull MenuItemBase messageMenu, @NotNull String message, @Nullable String label, @NotNull String text,
                  @NotNull ViewSettings store, @NotNull UiContext ui) {
        // An optional label is put on its own line under the message, e.g. "Edit" and "Subject"
        // give "Edit\nSubject".
        super(DEFAULT_SHELL_STYLE | SWT.RESIZE, "sgEditMessage", title, label != null ? message + "\n" + label : message, ui);
        this.messageMenu = messageMenu;
        this.store = store;
        this.text = text;
        restoreLayout("message.editor", 500, store);
    }

    @NotNull
    String getText() {
        return text;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        Text field = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        field.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The field asks for eight lines of height and grows with the resizable dialog.
        data.heightHint = 8 * field.getLineHeight();
        field.setLayoutData(data);
        field.addListener(SWT.Modify, event -> updateValidation());
        textField = field;
        Button menuButton = new Button(panel, SWT.PUSH);
        menuButton.setText("Messages...");
        menuButton.addListener(SWT.Selection, event -> messageMenu.open(choice -> {
            // The menu may answer after the dialog has closed; then the disposed field is left
            // alone. A taken text replaces the whole field and fires Modify, which revalidates.
            if (!field.isDisposed()) {
                field.setText(choice);
            }
        }, store));
        return panel;
    }

    @Override
    protected void updateValidation() {
        validator.setValid(textField == null || !textField.getText().trim().isEmpty());
    }

    @Override
    protected void okPressed() {
        if (textField != null) {
            // The text is normalized and then trimmed before the base class handles OK, so getText
            // already has the final message when the dialog closes.
            text = Constants2.normalize(textField.getText()).trim();
        }
        super.okPressed();
    }
}
