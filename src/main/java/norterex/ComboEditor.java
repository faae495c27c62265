package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

// a text field with a drop-down of earlier values
public final class ComboEditor implements CheckingEditor {

    private final Combo combo;

    public ComboEditor(@NotNull Composite parent) {
        this(parent, true);
    }

    // a read-only editor takes its value from the drop-down or from code only
    public ComboEditor(@NotNull Composite parent, boolean editable) {
        combo = new PathCombo(parent, editable ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY);
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        combo.addListener(SWT.Modify, e -> handler.editorChanged(this));
    }

    // the drop-down's values and the text shown
    public void setHistory(@NotNull List<String> values, @NotNull String text) {
        combo.setItems(values.toArray(new String[0]));
        combo.setText(text);
    }

    @NotNull
    public String getText() {
        return combo.getText();
    }

    public void setText(@NotNull String text) {
        combo.setText(text);
    }

    @NotNull
    public String[] getHistory() {
        return combo.getItems();
    }
}
