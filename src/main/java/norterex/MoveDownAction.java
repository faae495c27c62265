/*
 * Rebase-list action that swaps the single selected row with the row below it in the shared rows
 * list, refreshes the table and keeps the moved row selected.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Moves the selected row of the rebase list one down (before the next older commit). */
final class MoveDownAction extends TableAction {
    @NotNull
    private final List rows;
    @NotNull
    private final TableView table;

    MoveDownAction(@NotNull List rows, @NotNull TableSelection selection, @NotNull TableView table) {
        super(selection);
        this.rows = rows;
        this.table = table;
        setText("Move Down");
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        TableSelection tableSelection = (TableSelection)selection;
        int index = tableSelection.getIndex();
        // No selection (index -1), more than one item or the last row disables it; with 4 rows
        // only indices 0 to 2 qualify.
        return tableSelection.getItems().size() == 1 && index >= 0 && index < rows.size() - 1;
    }

    @Override
    protected void perform(@NotNull Object selection) {
        int index = ((TableSelection)selection).getIndex();
        // Checks the bounds again, so an index that no longer fits the list does nothing instead
        // of throwing.
        if (index >= 0 && index < rows.size() - 1) {
            Collections.swap(rows, index, index + 1);
            table.refresh();
            table.selectRow(index + 1);
        }
    }
}
