/*
 * Builds a two-column name and email panel and keeps both values in fields. This lets setValues
 * work before or after the panel exists, and lets getResult return the stored values once the
 * widgets are gone. createControl must run before edits can be read back.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields for a commit author: name and email address.
 */
final class AuthorForm {

    private Text nameText;
    private Text emailText;
    private String name = "";
    private String email = "";

    @NotNull
    Control createControl(@NotNull UiContext ui, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        new Label(panel, SWT.NONE).setText("Name:");
        nameText = new Text(panel, SWT.BORDER | SWT.SINGLE);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Seeds the new widget with any value given earlier to setValues, or with empty text.
        nameText.setText(name);
        new Label(panel, SWT.NONE).setText("Email:");
        emailText = new Text(panel, SWT.BORDER | SWT.SINGLE);
        emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        emailText.setText(email);
        return panel;
    }

    void setValues(@Nullable String name, @Nullable String email) {
        this.name = name != null ? name : "";
        this.email = email != null ? email : "";
        // Before createControl, or after disposal, only the fields change. Checking nameText alone
        // is enough because both widgets are created together.
        if (nameText != null && !nameText.isDisposed()) {
            nameText.setText(this.name);
            emailText.setText(this.email);
        }
    }

    /** (name, email) as entered, trimmed. */
    @NotNull
    ConfirmActionPair getResult() {
        // Stores the trimmed text back into the fields, so a call after disposal still returns
        // what was entered.
        if (nameText != null && !nameText.isDisposed()) {
            name = nameText.getText().trim();
            email = emailText.getText().trim();
        }
        return new ConfirmActionPair(name, email);
    }
}
