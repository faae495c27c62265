/*
 * Shows ref names in a single-selection list with a border and vertical scrollbar, placed in the
 * panel the base chooser supplies, and reports each user selection through the base's
 * selectionChanged. The list's height follows its item height: 12 rows normally and 5 when
 * compact.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Chooses a ref in a list that always shows several names. */
final class RefListChooser extends RefChooser {
    private final org.eclipse.swt.widgets.List list;
    /**
     * Kept as a field so setCompact can change its heightHint later and lay the panel out again.
     */
    private final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

    RefListChooser(@NotNull String title, @NotNull Composite parent) {
        super(title, parent);
        list = new org.eclipse.swt.widgets.List(getPanel(), SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(layoutData);
        // Sets the starting height to 12 rows; it must come after the list is created, because it
        // reads the list's item height.
        setCompact(false);
        list.addListener(SWT.Selection, event -> selectionChanged());
    }

    @Nullable
    String getSelectedName() {
        return getShownSelection();
    }

    void setItems(@NotNull List names, @Nullable String selected) {
        setNames(names, selected);
    }

    @Override
    protected void showNames(@NotNull List<String> shown, @Nullable String selected) {
        list.setItems(shown.toArray(new String[0]));
        if (selected != null) {
            // If selected is not in shown, indexOf gives -1, which List.select ignores, so nothing
            // is selected.
            list.select(shown.indexOf(selected));
            list.showSelection();
        }
    }

    @Override
    @Nullable
    protected String getShownSelection() {
        // This is -1 when nothing is selected, and that case is returned as null.
        int index = list.getSelectionIndex();
        return index >= 0 ? list.getItem(index) : null;
    }

    @Override
    public void setCompact(boolean compact) {
        // Example: with 15-pixel items the hint is 75 pixels when compact and 180 otherwise;
        // layout(true, true) lays out the panel and its children again so the new hint takes
        // effect.
        layoutData.heightHint = list.getItemHeight() * (compact ? 5 : 12);
        getPanel().layout(true, true);
    }
}
