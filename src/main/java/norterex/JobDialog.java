package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Asks for the few values of a branch or remote job (a name, a commit, a mode); OK is enabled while none is blank. */
final class JobDialog extends AbstractDialog {
    private final List<String> labels = new ArrayList<>();
    private final List<List<String>> choices = new ArrayList<>();
    private final List<String> initial = new ArrayList<>();
    private final List<Boolean> editable = new ArrayList<>();
    private final List<Combo> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    JobDialog(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull String okText, @NotNull UiContext uiContext) {
        super(DEFAULT_SHELL_STYLE | SWT.RESIZE, key, title, message, uiContext);
        getOkButton().setText(okText);
    }

    /** A field for any text, offering {@code choices}. */
    @NotNull
    JobDialog text(@NotNull String label, @NotNull String value, @NotNull List<String> choices) {
        return add(label, value, choices, true);
    }

    /** A field for one of {@code choices}, the {@code selected} one first. */
    @NotNull
    JobDialog choice(@NotNull String label, @NotNull List<String> choices, int selected) {
        return add(label, choices.get(selected), choices, false);
    }

    @NotNull
    private JobDialog add(@NotNull String label, @NotNull String value, @NotNull List<String> offered, boolean edit) {
        labels.add(label);
        initial.add(value);
        choices.add(offered);
        editable.add(edit);
        return this;
    }

    /** Opens the dialog: the trimmed values of the fields in their order, null when cancelled. */
    @Nullable
    List<String> ask() {
        return open() == OK ? values : null;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(2, false));
        for (int i = 0; i < labels.size(); i++) {
            new Label(panel, SWT.NONE).setText(labels.get(i));
            final Combo field = new Combo(panel, editable.get(i) ? SWT.DROP_DOWN : SWT.READ_ONLY);
            field.setItems(choices.get(i).toArray(new String[0]));
            field.setText(initial.get(i));
            final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.widthHint = 300;
            field.setLayoutData(data);
            field.addListener(SWT.Modify, e -> updateValidation());
            fields.add(field);
        }
        updateValidation();
        return panel;
    }

    @Override
    protected void updateValidation() { // also when the buttons are made: an initially blank field keeps OK disabled
        validator.setValid(fields.stream().allMatch(field -> VALIDATOR.test(field.getText())));
    }

    @Override
    protected void okPressed() {
        fields.forEach(field -> values.add(field.getText().trim()));
        super.okPressed();
    }
}
