package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/** A view showing elements in a table: the elements it {@link #accepts} become the rows of its table model. */
public abstract class AbstractView {
    @NotNull
    private final Display display;
    private final List<Object> rows = new ArrayList<>();
    private TableModel tableModel;
    private TableControl table;

    protected AbstractView(@NotNull Display display) {
        this.display = display;
    }

    protected final void init(@NotNull Composite parent, @NotNull TableModel model, @NotNull ViewOptions options) {
        tableModel = model;
        table = createTable(parent, model);
        table.getTable().setHeaderVisible(options.isHeaderVisible());
    }

    @NotNull
    protected abstract TableControl createTable(@NotNull Composite parent, @NotNull TableModel model);

    /** Called when the view is emptied. */
    public abstract void onReset();

    protected abstract boolean accepts(@NotNull Object element);

    @NotNull
    protected final TableModel getTableModel() {
        return tableModel;
    }

    @NotNull
    public final TableControl getTable() {
        return table;
    }

    /** The rows shown: the accepted elements. */
    @NotNull
    public final List<Object> getRows() {
        return rows;
    }

    /** Shows the accepted lines (the segments they belong to go to the table with them); none resets the view. */
    protected final void setLines(@NotNull List<?> lines, @NotNull List<?> segments) {
        rows.clear();
        for (Object line : lines) {
            if (accepts(line)) {
                rows.add(line);
            }
        }
        if (lines.isEmpty() || segments.isEmpty()) {
            onReset();
            tableModel.refresh();
        }
    }

    /** A wait cursor over the table while it is filled. */
    protected final void setBusy(boolean busy) {
        final Table control = table.getTable();
        if (!control.isDisposed()) {
            control.setCursor(busy ? display.getSystemCursor(SWT.CURSOR_WAIT) : null);
        }
    }

    /** Lays the table out for its new rows; filling it is over. */
    protected final void refreshLayout() {
        final Table control = table.getTable();
        if (!control.isDisposed()) {
            control.getParent().layout(true, true);
        }
        setBusy(false);
    }
}
