/*
 * Creates a styled label and a read-only drop-down combo directly in the parent, so the parent's
 * layout places both. The elements are kept in a list whose indices match the combo items.
 * Subclasses supply the shown text of each element, and change handlers run on the combo's
 * Selection events.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a label and a read-only combo to pick one of some elements; subclasses say how an element reads
public abstract class LabeledSelector implements CheckingEditor {

    private final Label label;
    private final Combo combo;
    private final List elements = new ArrayList();

    protected LabeledSelector(@NotNull String labelText, @NotNull Composite parent) {
        label = new Label(parent, SWT.NONE);
        label.setText(TextStyler.create(labelText + ":", WidgetStyle.label, parent));
        combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
    }

    @NotNull
    protected abstract String getText(@NotNull Object element);

    /**
     * The elements are copied into this list and the combo is refilled in the same order, which
     * keeps item index i tied to element i.
     */
    public void setElements(@NotNull List elements) {
        this.elements.clear();
        this.elements.addAll(elements);
        combo.removeAll();
        for (Object element : elements) {
            combo.add(getText(element));
        }
    }

    @Nullable
    public Object getSelection() {
        // No selection gives index -1 and so null.
        int index = combo.getSelectionIndex();
        return index >= 0 ? elements.get(index) : null;
    }

    public void setSelection(@Nullable Object element) {
        // Looked up with equals; an element not in the list clears the selection.
        int index = elements.indexOf(element);
        if (index >= 0) {
            combo.select(index);
        }
        else {
            combo.deselectAll();
        }
    }

    @Override
    @NotNull
    public Control getControl() {
        return combo;
    }

    @NotNull
    public Control getLabelControl() {
        return label;
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        combo.addListener(SWT.Selection, event -> handler.editorChanged(this));
    }
}
