/*
 * A label and an editable combo that are enabled together; the combo is the control handed out for
 * layout and the one whose text changes reach the handlers.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a label and an editable combo box; the combo is the control that gets laid out
public final class ComboField implements CheckingEditor {
    private final Label label;
    private final Combo combo;

    public ComboField(@NotNull String labelText, @NotNull Composite parent) {
        label = new Label(parent, SWT.NONE);
        // The label text gets a colon appended and is passed through TextStyler.create.
        label.setText(TextStyler.create(labelText + ":", WidgetStyle.label, parent));
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    @NotNull
    public String getText() {
        return combo.getText();
    }

    /**
     * Null shows as an empty text.
     */
    public void setText(@Nullable String text) {
        combo.setText(text != null ? text : "");
    }

    /** Replaces the choices; keeps the text if it is one of them, else shows the first. */
    public void setItems(@NotNull List items) {
        String text = combo.getText();
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf turns a null element into "null".
            values[i] = String.valueOf(items.get(i));
        }
        combo.setItems(values);
        // With text "b" and items a, b the combo selects index 1; with text "z" it selects index
        // 0; with no items nothing is selected.
        int index = combo.indexOf(text);
        if (index >= 0) {
            combo.select(index);
        } else if (values.length > 0) {
            combo.select(0);
        }
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        combo.setEnabled(enabled);
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        combo.addModifyListener(event -> handler.editorChanged(this));
    }

    /**
     * Same as addChangeHandler.
     */
    public void addChangeListener(@NotNull ChangeHandler handler) {
        addChangeHandler(handler);
    }
}
