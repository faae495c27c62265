package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** Asks for the new name of something of a repository (a branch, ...); OK renames, a veto keeps the dialog open and says why. */
abstract class RenameDialogBase extends AbstractDialog {
    private final String label;
    private final String oldName;
    private TextField nameField;

    protected RenameDialogBase(@NotNull String repositoryName, @NotNull String key, @NotNull String label, @NotNull String oldName,
                               @NotNull String title, @NotNull UiContext uiContext) {
        this(uiContext, key, label, oldName, title, "Enter the new name for '" + oldName + "' in " + repositoryName + ".");
    }

    /** Asks with {@code message} for a name, starting from {@code oldName}. */
    protected RenameDialogBase(@NotNull UiContext uiContext, @NotNull String key, @NotNull String label, @NotNull String oldName, @NotNull String title,
                               @NotNull String message) {
        super(DEFAULT_SHELL_STYLE | SWT.RESIZE, key, title, message, uiContext);
        this.label = label;
        this.oldName = oldName;
    }

    /** Renames; throws with the reason if {@code newName} can't be used. */
    protected abstract void applyRename(@NotNull String newName, @NotNull String oldName) throws VetoException;

    /** The name field, filled with the old name. */
    protected TextField createControl(String text, Composite parent) {
        TextField field = new TextField(text, false, parent);
        field.setText(oldName);
        field.setValidator(name -> VALIDATOR.test(name) && !name.trim().equals(oldName));
        return field;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        nameField = createControl(label, panel);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 300;
        nameField.getControl().setLayoutData(data);
        nameField.addChangeHandler(editor -> validator.setValid(nameField.isValid()));
        validator.setValid(nameField.isValid());
        nameField.setFocus();
        return panel;
    }

    @Override
    protected void updateValidation() { // also when the buttons are made: a blank name keeps OK disabled
        validator.setValid(nameField == null || nameField.isValid());
    }

    @Override
    protected void okPressed() {
        String newName = nameField.getText().trim();
        try {
            applyRename(newName, oldName);
        }
        catch (VetoException e) {
            MessageBox.showError(getKey() + "Failed", getTitle(), e.getMessage() != null ? e.getMessage() : "The name '" + newName + "' can't be used.", null, false, createContext());
            return;
        }
        super.okPressed();
    }
}
