/*
 * Wraps a read-only SWT combo, with an optional leading label, in its own margin-free panel. It
 * keeps a parallel list of entry objects so that combo index i maps to entries[i]. setEntries
 * fills both lists and selects the first item; select and getSelectedEntry translate between
 * objects and indices.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A labelled drop-down to choose one of some entries; subclasses say how an entry is shown. */
public abstract class EntryChooser {
    private final Composite panel;
    private final Combo combo;
    private final List<Object> entries = new ArrayList<>();

    protected EntryChooser(@Nullable String title, @NotNull Composite parent) {
        panel = new Composite(parent, SWT.NONE);
        // Uses two columns when a title label is shown and one otherwise, so without a title the
        // combo has the row to itself.
        GridLayout layout = new GridLayout(title != null ? 2 : 1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        if (title != null) {
            new Label(panel, SWT.NONE).setText(title);
        }
        combo = new Combo(panel, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @NotNull
    protected abstract String getItemText(@NotNull Object item);

    @NotNull
    public Composite getControl() {
        return panel;
    }

    public void setEntries(@NotNull List entries) {
        this.entries.clear();
        // The entries are copied into the chooser's own list, so later changes to the caller's
        // list do not affect it.
        this.entries.addAll(entries);
        String[] items = new String[entries.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getItemText(entries.get(i));
        }
        combo.setItems(items);
        // An empty list leaves the combo with no selection, so getSelectedEntry then returns null.
        if (items.length > 0) {
            combo.select(0);
        }
    }

    @NotNull
    public List getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public void select(@NotNull Object entry) {
        // indexOf uses equals; an entry that is not present leaves the current selection
        // unchanged.
        int index = entries.indexOf(entry);
        if (index >= 0) {
            combo.select(index);
        }
    }

    @Nullable
    public Object getSelectedEntry() {
        int index = combo.getSelectionIndex();
        // The bounds check turns index -1 (nothing selected) into null.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public void setEnabled(boolean enabled) {
        // Only the combo is disabled; the label is left as it is.
        combo.setEnabled(enabled);
    }
}
