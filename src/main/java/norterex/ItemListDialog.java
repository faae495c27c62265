/*
 * Shows a list of strings in a dialog table and records the entries the user picks as indices into
 * that list. In single mode each selection replaces the chosen set with the one selected index. In
 * check mode each checkbox click adds or removes its index, starting from the indices passed in.
 * choose() opens the dialog and reads the first chosen index after OK, while getChosen() gives the
 * whole set; without an OK label only a Close button is shown.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a list in a dialog: to choose one entry, to check any number (checked != null), or only to read (okLabel == null)
final class ItemListDialog extends BaseDialog {

    private final List<String> items;
    @Nullable
    private final String okLabel;
    private final boolean checks;
    /**
     * A TreeSet keeps the indices in ascending order, so choose() and callers iterating
     * getChosen() see the lowest index first; the table's listeners fill it while the dialog is
     * open.
     */
    private final Set<Integer> chosen = new TreeSet<>();

    ItemListDialog(@NotNull String key, @NotNull String title, @NotNull String message, @NotNull List<String> items,
                   @Nullable Set<Integer> checked, @Nullable String okLabel, @NotNull UiContext uiContext) {
        super(DEFAULT_KIND, key, title, message, null, uiContext);
        // The list is copied, so later changes by the caller do not alter the rows that
        // createControl builds.
        this.items = new ArrayList<>(items);
        this.okLabel = okLabel;
        checks = checked != null;
        if (checked != null) {
            chosen.addAll(checked);
        }
        if (okLabel != null) {
            getOkButton().setText(okLabel);
        }
    }

    // the checked entries, or the selected one, by index
    @NotNull
    Set<Integer> getChosen() {
        return chosen;
    }

    // the index of the entry the user chose (OK or a double click), or -1
    int choose() {
        // In single mode the set holds at most one index, so its first element is the selection;
        // an empty set, or any result other than OK, gives -1.
        return open() == OK && !chosen.isEmpty() ? chosen.iterator().next() : -1;
    }

    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Table table = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION | (checks ? SWT.CHECK : SWT.SINGLE));
        for (int i = 0; i < items.size(); i++) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(items.get(i));
            item.setChecked(checks && chosen.contains(i));
        }
        table.addListener(SWT.Selection, e -> {
            // Check mode reacts only to checkbox clicks (detail CHECK), so merely highlighting a
            // row does not change what is chosen.
            if (checks && e.detail == SWT.CHECK) {
                final int index = table.indexOf((TableItem) e.item);
                if (((TableItem) e.item).getChecked()) {
                    chosen.add(index);
                }
                else {
                    chosen.remove(index);
                }
            }
            else if (!checks) {
                chosen.clear();
                chosen.add(table.getSelectionIndex());
            }
        });
        table.addListener(SWT.DefaultSelection, e -> {
            // A double click closes with OK only in single mode, with an OK button and a selected
            // row; in a read-only list it does nothing.
            if (!checks && okLabel != null && table.getSelectionIndex() >= 0) {
                close(OK);
            }
        });
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 240;
        data.widthHint = 420;
        table.setLayoutData(data);
        return table;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        // With no OK label the dialog is read-only and its single button closes it with CANCEL, so
        // choose() gives -1 for it.
        if (okLabel == null) {
            return addButton(ButtonLabels.getClose(), CANCEL, ButtonRole.CANCEL, buttons, prefs);
        }
        return super.createButtons(buttons, prefs);
    }
}
