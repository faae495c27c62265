/*
 * Wraps a virtual SWT Table whose items are filled lazily. SWT fires SetData for each item it
 * needs to draw, and the listener fetches that row from the model and fills the cells from the
 * subclass's getTexts. refresh resets the item count from the model and clears every item, so SWT
 * asks for their data again.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/** A virtual SWT table showing the rows of a {@link TableModel}, a text per column. */
public abstract class TableControl {
    @NotNull
    private final Table table;
    @NotNull
    private final TableModel model;

    protected TableControl(@NotNull Composite parent, @NotNull TableModel model, @NotNull String... columns) {
        this.model = model;
        table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        for (String name : columns) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(name);
            column.setWidth(120);
        }
        // SetData is sent only for virtual tables, when an item is first shown or after clearAll.
        table.addListener(SWT.SetData, event -> {
            final TableItem item = (TableItem) event.item;
            final Object row = model.getRow(table.indexOf(item));
            // A row the model hasn't loaded yet stays blank until the item is cleared and
            // requested again.
            if (row != null) {
                item.setText(getTexts(row));
            }
        });
    }

    @NotNull
    protected abstract String[] getTexts(@NotNull Object row);

    @NotNull
    public final Table getTable() {
        return table;
    }

    /** Shows the model's rows anew. */
    public final void refresh() {
        // refresh can arrive after the widget is disposed, and setItemCount on a disposed Table
        // throws.
        if (!table.isDisposed()) {
            table.setItemCount(model.getRowCount());
            table.clearAll();
        }
    }
}
