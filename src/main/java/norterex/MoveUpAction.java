/*
 * Rebase-list action that swaps the single selected row with the row above it, refreshes the table
 * and reselects the row at its new index.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Moves the selected row of the rebase list one up (after the next newer commit). */
final class MoveUpAction extends TableAction {
    @NotNull
    private final List rows;
    @NotNull
    private final TableView table;

    MoveUpAction(@NotNull List rows, @NotNull TableSelection selection, @NotNull TableView table) {
        super(selection);
        this.rows = rows;
        this.table = table;
        setText("Move Up");
    }

    @Override
    protected boolean isEnabled(@NotNull Object selection) {
        TableSelection tableSelection = (TableSelection)selection;
        // Requires exactly one selected item that is not the first row; an index of 0, or -1 for
        // no selection, fails.
        return tableSelection.getItems().size() == 1 && tableSelection.getIndex() > 0;
    }

    @Override
    protected void perform(@NotNull Object selection) {
        int index = ((TableSelection)selection).getIndex();
        // Guards again, so an index of 0 or below leaves the list unchanged.
        if (index > 0) {
            Collections.swap(rows, index, index - 1);
            table.refresh();
            table.selectRow(index - 1);
        }
    }
}
