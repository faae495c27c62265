/*
 * Lets the user reorder a table's rows by dragging. The drag source publishes the index of the
 * single selected row as text. The drop target parses that text back and asks the sync object to
 * move that row to the index of the row under the pointer. Both ends sit on the same control with
 * TextTransfer and the same allowed operations.
 */
package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/** Drag and drop of rows within a table. */
final class TableUtil {
    private TableUtil() {
    }

    /** Lets the user drag a row to another place ({@code operations}: the DND operations allowed, e.g. DND.DROP_MOVE). */
    static void install(@NotNull TableView tableView, int operations, @NotNull RebaseTodoSync sync) {
        Control control = tableView.getControl();
        Transfer[] types = {TextTransfer.getInstance()};
        DragSource source = new DragSource(control, operations);
        source.setTransfer(types);
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                // A drag starts only with exactly one row selected, which dragSetData relies on
                // when it reads index 0.
                event.doit = tableView.getSelectionIndices().length == 1;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = String.valueOf(tableView.getSelectionIndices()[0]);
            }
        });
        DropTarget target = new DropTarget(control, operations);
        target.setTransfer(types);
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                // Text dropped from elsewhere, such as a word from another program, isn't a row
                // index, so DROP_NONE refuses it.
                if (!(event.data instanceof String) || !((String)event.data).matches("\\d+")) {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                // The cast requires the table view's control to be an SWT Table.
                Table table = (Table)control;
                TableItem item = event.item instanceof TableItem ? (TableItem)event.item : null;
                // A drop below the last row has no item under it and targets the last index; with
                // 5 rows, to is 4.
                int to = item != null ? table.indexOf(item) : table.getItemCount() - 1;
                sync.move(Integer.parseInt((String)event.data), to);
            }
        });
    }
}
