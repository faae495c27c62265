/*
 * Backs the abstract chooser with an editable SWT drop-down. The base class filters the name list
 * and calls showNames, which refills the combo, and getShownSelection reads the combo text back.
 * Because the Modify listener fires on any text change, typing or selecting marks the chooser as
 * changed.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Chooses a ref in a drop-down, where another name may also be typed. */
final class RefComboChooser extends RefChooser {
    private final Combo combo;

    RefComboChooser(@NotNull String title, @NotNull Composite parent) {
        super(title, parent);
        combo = new Combo(getPanel(), SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        combo.addListener(SWT.Modify, event -> selectionChanged());
    }

    /** The chosen or typed name, null when empty. */
    @Nullable
    String getSelectedItem() {
        return getShownSelection();
    }

    void setItems(@NotNull List names) {
        setNames(names, null);
    }

    void select(@NotNull String name) {
        // indexOf is -1 for a name not among the currently shown, filtered items; the selection is
        // then left as it is.
        int index = combo.indexOf(name);
        if (index >= 0) {
            combo.select(index);
        }
    }

    @Override
    protected void showNames(@NotNull List<String> shown, @Nullable String selected) {
        // Kept so that text the user typed can be put back after the items are replaced and
        // nothing from the list is selected.
        String typed = combo.getText();
        combo.setItems(shown.toArray(new String[0]));
        if (selected != null) {
            combo.select(shown.indexOf(selected));
        } else {
            combo.setText(typed);
        }
    }

    @Override
    @Nullable
    protected String getShownSelection() {
        String text = combo.getText().trim();
        return text.isEmpty() ? null : text;
    }

    @Override
    public void setCompact(boolean compact) {
        combo.setVisibleItemCount(compact ? 5 : 15);
    }
}
