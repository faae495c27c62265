/*
 * Collects columns, default widths, listeners and actions first; initialize then builds the SWT
 * Table once from them, and later column additions get no SWT column. setItems copies and sorts
 * the rows, refills every item and reselects the rows that were selected before, matched by
 * equality. Sorting goes through the sort columns in order, comparing cell text without case, and
 * falls back to the comparator. A column's width is read from the config node at creation and
 * written back on each resize of a visible column. The context menu is rebuilt from the actions
 * each time it opens.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of {@link TableRow}s whose cells show the text of {@link TableColumn}s: configured first, then
 * {@link #initialize} creates the SWT table. Rows are sorted by the sort columns, then by the comparator; the column
 * widths are kept in the config node; the actions are in the context menu.
 */
final class ColumnTable<T extends TableRow> {
    /**
     * Used when addColumn gets no width and the config holds no stored width.
     */
    private static final int DEFAULT_WIDTH = 100;

    private final boolean multiSelection;
    @NotNull
    private final Composite parent;
    private final List<TableColumn> columns = new ArrayList<>();
    /**
     * Kept parallel to columns by index; only read in initialize, so setColumnWidth after it
     * leaves the SWT column as it is.
     */
    private final List<Integer> widths = new ArrayList<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();
    private final List<Runnable> focusListeners = new ArrayList<>();
    private final List<TableListener> tableListeners = new ArrayList<>();
    private final List<ActionBase> actions = new ArrayList<>();
    /**
     * Index i of this list is table item i, which getSelection and setSelection rely on.
     */
    @NotNull
    private List<T> rows = Collections.emptyList();
    private boolean headerVisible = true;
    @NotNull
    private SortColumn[] sortColumns = new SortColumn[0];
    @Nullable
    private Comparator<? super T> comparator;
    @Nullable
    private ConfigNode config;
    @Nullable
    private Function<? super T, String> labelProvider;
    @Nullable
    private Table table;

    ColumnTable(boolean multiSelection, @NotNull Composite parent) {
        this.multiSelection = multiSelection;
        this.parent = parent;
    }

    void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        if (table != null) {
            table.setHeaderVisible(headerVisible);
        }
    }

    void addColumn(@NotNull TableColumn column, boolean visible) {
        addColumn(column, visible, DEFAULT_WIDTH);
    }

    /**
     * The visible flag decides at initialize whether the column gets width 0 and cannot be
     * resized.
     */
    void addColumn(@NotNull TableColumn column, boolean visible, int width) {
        column.setVisible(visible);
        columns.add(column);
        widths.add(width);
    }

    void setColumnWidth(int index, int width) {
        widths.set(index, width);
    }

    void setSortColumns(@NotNull SortColumn[] sortColumns) {
        this.sortColumns = sortColumns;
    }

    void setComparator(@Nullable Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    void setConfig(@Nullable ConfigNode config) {
        this.config = config;
    }

    /** Sets the tooltip text of a row. */
    void setLabelProvider(@Nullable Function<? super T, String> labelProvider) {
        this.labelProvider = labelProvider;
    }

    void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    void addFocusListener(@NotNull Runnable listener) {
        focusListeners.add(listener);
    }

    void addTableListener(@NotNull TableListener listener) {
        tableListeners.add(listener);
    }

    void addAction(@NotNull ActionBase action) {
        actions.add(action);
    }

    /**
     * Must run after the column, header and config setup, since the SWT columns are made only
     * here.
     */
    void initialize() {
        Table table = new Table(parent, SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.SINGLE));
        this.table = table;
        table.setHeaderVisible(headerVisible);
        for (int i = 0; i < columns.size(); i++) {
            TableColumn column = columns.get(i);
            org.eclipse.swt.widgets.TableColumn swtColumn = new org.eclipse.swt.widgets.TableColumn(table, SWT.LEFT);
            swtColumn.setText(column.getName());
            // A stored "240" gives width 240; a value that is not all digits, such as "-5", falls
            // back to the default width. A hidden column gets 0 either way.
            String stored = config != null ? config.getString(widthKey(i), null) : null;
            swtColumn.setWidth(!column.isVisible() ? 0 : stored != null && stored.matches("\\d+") ? Integer.parseInt(stored) : widths.get(i));
            swtColumn.setResizable(column.isVisible());
            // The lambda needs an effectively final copy of the loop index.
            int index = i;
            swtColumn.addListener(SWT.Resize, event -> {
                // Widths of hidden columns are not stored, so a stored width stays for when the
                // column is shown again.
                if (config != null && column.isVisible()) {
                    config.putString(widthKey(index), String.valueOf(swtColumn.getWidth()));
                }
            });
        }
        table.addListener(SWT.Selection, event -> selectionListeners.forEach(Runnable::run));
        // A default selection (double-click or Enter) hands the current selection to every table
        // listener.
        table.addListener(SWT.DefaultSelection, event -> {
            List<T> selection = getSelection();
            tableListeners.forEach(listener -> listener.rowsActivated(selection));
        });
        table.addListener(SWT.FocusIn, event -> focusListeners.forEach(Runnable::run));
        table.addListener(SWT.MouseHover, event -> {
            TableItem item = table.getItem(new Point(event.x, event.y));
            // Null clears the tooltip when the pointer is over no row or no label provider is set.
            table.setToolTipText(item != null && labelProvider != null ? labelProvider.apply(rowOf(item)) : null);
        });
        Menu menu = new Menu(table);
        // Items are disposed and recreated on each show so that text, check style and enabled
        // state follow updateState at that moment.
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            for (ActionBase action : actions) {
                action.updateState();
                MenuItem item = new MenuItem(menu, action.isToggle() ? SWT.CHECK : SWT.PUSH);
                // A null action text becomes an empty item text.
                item.setText(Objects.toString(action.getText(), ""));
                item.setEnabled(action.isEnabled());
                item.addListener(SWT.Selection, e -> action.start());
            }
        });
        table.setMenu(menu);
        // Shows rows given to setItems before the table existed.
        fill();
    }

    @NotNull
    Control getControl() {
        // Throws NullPointerException with "not initialized" until initialize has run.
        return Objects.requireNonNull(table, "not initialized");
    }

    void setItems(@NotNull Collection<T> items) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(this::compare);
        // Taken before rows is replaced, since getSelection maps table indices through the old
        // list. A row selected at index 2 that sorts to index 0 in the new list is selected at 0.
        List<T> selection = getSelection();
        rows = sorted;
        fill();
        setSelection(selection);
    }

    @NotNull
    List<T> getItems() {
        // A read-only view of the current list; setItems replaces the list instead of changing it.
        return Collections.unmodifiableList(rows);
    }

    @NotNull
    List<T> getSelection() {
        List<T> selection = new ArrayList<>();
        if (table != null) {
            for (int index : table.getSelectionIndices()) {
                selection.add(rows.get(index));
            }
        }
        return selection;
    }

    void setSelection(@NotNull Collection<?> selection) {
        if (table == null) {
            return;
        }
        // Rows not found in the collection stay unselected, so an empty collection clears the
        // selection; showSelection scrolls a selected row into view.
        table.deselectAll();
        for (int i = 0; i < rows.size(); i++) {
            if (selection.contains(rows.get(i))) {
                table.select(i);
            }
        }
        table.showSelection();
    }

    private void fill() {
        if (table == null) {
            return;
        }
        // Every item is rebuilt; its data holds the row so rowOf can map an item back.
        table.removeAll();
        for (T row : rows) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(row);
            for (int i = 0; i < columns.size(); i++) {
                item.setText(i, textOf(columns.get(i), row));
            }
        }
    }

    /**
     * For each sort column, the first column of the same name compares cell texts without case; a
     * nonzero result decides, negated when descending. "bob" against "Alice" is positive, so "bob"
     * sorts after, or before when descending. A tie moves to the next sort column, and a sort
     * column naming no column is skipped. When all tie and no comparator is set the result is 0,
     * and the stable List.sort keeps the input order.
     */
    private int compare(@NotNull T first, @NotNull T second) {
        for (SortColumn sortColumn : sortColumns) {
            for (TableColumn column : columns) {
                if (column.getName().equals(sortColumn.getName())) {
                    int result = textOf(column, first).compareToIgnoreCase(textOf(column, second));
                    if (result != 0) {
                        return sortColumn.isDescending() ? -result : result;
                    }
                    // Stops at the first column with that name; later columns of the same name are
                    // not compared.
                    break;
                }
            }
        }
        return comparator != null ? comparator.compare(first, second) : 0;
    }

    @NotNull
    private static String textOf(@NotNull TableColumn column, @NotNull TableRow row) {
        StringBuilder builder = new StringBuilder();
        column.appendText(row, builder);
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private T rowOf(@NotNull TableItem item) {
        // The cast holds because fill stores only rows of type T as item data.
        return (T)item.getData();
    }

    @NotNull
    private static String widthKey(int column) {
        // Keys go by column position, so stored widths follow the order columns were added, not
        // their names.
        return "width." + column;
    }
}
