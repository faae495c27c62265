/*
 * Presents the view's current rows as a table model, reading the list afresh on each call. It
 * refreshes the view's table on the display's thread, either at once or by queueing the refresh
 * there.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The rows of the Blame view (its accepted lines) as a {@link TableModel}; refreshing runs on the UI thread. */
final class BlameSourceAdapter implements TableModel {
    @NotNull
    private final BlameView view;
    @NotNull
    private final Display display;

    BlameSourceAdapter(@NotNull BlameView view, @NotNull Composite parent, @NotNull BlameDataSource source) {
        this.view = view;
        this.display = parent.getDisplay();
    }

    @Override
    public int getRowCount() {
        return view.getRows().size();
    }

    @Override
    @Nullable
    public Object getRow(int index) {
        // An index out of range, such as -1 or the row count, gives null and not an exception.
        return index >= 0 && index < view.getRows().size() ? view.getRows().get(index) : null;
    }

    @Override
    public void refresh() {
        // On the display thread the refresh runs at once; from another thread it is queued with
        // asyncExec, and nothing happens once the display is disposed.
        if (display.getThread() == Thread.currentThread()) {
            view.getTable().refresh();
        }
        else if (!display.isDisposed()) {
            display.asyncExec(() -> view.getTable().refresh());
        }
    }
}
