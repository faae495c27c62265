/*
 * Collects columns, rows, actions, shortcuts and listeners first, and only build creates the SWT
 * table, so setItems or refresh before build just store state and return. Rows are plain objects
 * matched by equals: a selection is read as indices into items and restored with indexOf after the
 * table is refilled, and selection changes reach every listener. Column widths are read from the
 * layout node when columns are created or shown again, and written back as a comma-separated
 * string on each resize. finish and getControl need build to have run, since getTable throws
 * before it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of rows (any objects) with text columns: configured first ({@link #addColumn}, {@link #setItems}, ...),
 * then {@link #build} creates the SWT table. Its actions are in the context menu; the default one runs on double-click
 * or Enter, registered shortcuts run theirs. The column widths are kept in the layout settings node.
 */
final class TableView {
    /**
     * Key in the layout node; its value holds one width per column in column order, e.g.
     * "300,100".
     */
    private static final String WIDTHS = "columnWidths";

    private final boolean singleSelection;
    @NotNull
    private final Composite parent;
    private final List<TextColumn> columns = new ArrayList<>();
    private final List<ActionBase> actions = new ArrayList<>();
    /**
     * Insertion order decides which shortcut wins when several match a key; adding an equal
     * shortcut again replaces its action but keeps its place.
     */
    private final Map<Shortcut, ActionBase> shortcuts = new LinkedHashMap<>();
    private final List<SelectionChangeListener> listeners = new ArrayList<>();
    @NotNull
    private List items = Collections.emptyList();
    @Nullable
    private RowMarker rowMarker;
    @Nullable
    private SettingsNode layout;
    @Nullable
    private ActionBase defaultAction;
    @NotNull
    private TextFlags flags = TextFlags.DEFAULT;
    /**
     * With the default 400, a first column gets 300 and the others 100 each when nothing is
     * stored.
     */
    private int width = 400;
    private boolean selectFirst;
    @Nullable
    private Table table;

    TableView(boolean singleSelection, @NotNull Composite parent) {
        this.singleSelection = singleSelection;
        this.parent = parent;
    }

    void setRowMarker(@Nullable RowMarker rowMarker) {
        this.rowMarker = rowMarker;
    }

    void addColumn(@NotNull TextColumn column) {
        columns.add(column);
    }

    /** The initial width of the columns together (the height is what the layout gives). */
    void setSizes(int visibleRows, int width) {
        this.width = width;
    }

    void setLayout(@Nullable SettingsNode layout) {
        this.layout = layout;
    }

    void setItems(@NotNull List items) {
        // The selection must be read before items is replaced, because it maps table indices into
        // the current list; it is then matched by equality in the new list.
        List selected = getSelectedItems();
        this.items = items;
        refresh(selected);
    }

    @NotNull
    List getItems() {
        return items;
    }

    void setFlags(@NotNull TextFlags flags) {
        this.flags = flags;
        refresh();
    }

    void setSelectFirst(boolean selectFirst) {
        this.selectFirst = selectFirst;
    }

    void addAction(@NotNull ActionBase action) {
        actions.add(action);
    }

    void setDefaultAction(@Nullable ActionBase action) {
        defaultAction = action;
    }

    void addShortcut(@NotNull Shortcut shortcut, @NotNull ActionBase action) {
        shortcuts.put(shortcut, action);
    }

    void addListener(@NotNull SelectionChangeListener listener) {
        listeners.add(listener);
    }

    void build() {
        Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | (singleSelection ? SWT.SINGLE : SWT.MULTI));
        this.table = table;
        table.setHeaderVisible(true);
        String[] widths = layout != null ? String.valueOf(layout.getString(WIDTHS, "")).split(",") : new String[0];
        for (int i = 0; i < columns.size(); i++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(columns.get(i).getName());
            // A stored entry counts only if it is all digits, so "0" restores a column at width
            // zero; otherwise the first column takes three quarters of width and the rest a
            // quarter each.
            column.setWidth(i < widths.length && widths[i].matches("\\d+") ? Integer.parseInt(widths[i]) : i == 0 ? width * 3 / 4 : width / 4);
            // The listener is added after setWidth, so the initial width does not write the
            // layout; every later resize of any column stores all widths.
            column.addListener(SWT.Resize, event -> storeWidths());
        }
        table.addListener(SWT.Selection, event -> fireSelectionChanged());
        table.addListener(SWT.DefaultSelection, event -> {
            if (defaultAction != null) {
                defaultAction.start();
            }
        });
        table.addListener(SWT.KeyDown, event -> {
            for (Map.Entry<Shortcut, ActionBase> entry : shortcuts.entrySet()) {
                if (entry.getKey().matches(event)) {
                    // Stops the table's own handling of the key; only the first matching shortcut
                    // starts.
                    event.doit = false;
                    entry.getValue().start();
                    return;
                }
            }
        });
        // Fills the rows set before build; the selection is still empty here.
        refresh();
        if (selectFirst && !items.isEmpty()) {
            selectRow(0);
        }
    }

    /**
     * Shows the columns the setup marks visible and hides the others (packing the shown ones with {@code pack}),
     * then sorts the rows by its comparator, if it has one.
     */
    void configureColumns(boolean pack, @NotNull Consumer<ColumnSetup> setup) {
        ColumnSetup columnSetup = new ColumnSetup();
        setup.accept(columnSetup);
        List selected = getSelectedItems();
        if (columnSetup.getComparator() != null) {
            // Sorts a copy, so the caller's list stays unsorted; this also happens before build,
            // and the sort then survives into build.
            List sorted = new ArrayList(items);
            sorted.sort(columnSetup.getComparator());
            items = sorted;
        }
        Table table = this.table;
        if (table == null || table.isDisposed()) {
            return;
        }
        String[] widths = layout != null ? String.valueOf(layout.getString(WIDTHS, "")).split(",") : new String[0];
        TableColumn[] tableColumns = table.getColumns();
        for (int i = 0; i < tableColumns.length; i++) {
            boolean shown = columnSetup.isVisible(i);
            // A hidden column gets width 0 and cannot be dragged open by the user.
            tableColumns[i].setResizable(shown);
            if (!shown) {
                tableColumns[i].setWidth(0);
            }
            else if (pack) {
                tableColumns[i].pack();
            }
            else if (tableColumns[i].getWidth() == 0) {
                // Unlike build, a stored 0 is rejected here, so a column saved while hidden comes
                // back at width / 4, e.g. 100 for the default 400, instead of staying invisible.
                tableColumns[i].setWidth(i < widths.length && widths[i].matches("[1-9]\\d*") ? Integer.parseInt(widths[i]) : width / 4);
            }
        }
        refresh(selected);
    }

    /** Puts the actions into the table's context menu, once they are all added. */
    void finish() {
        Table table = getTable();
        Menu2 menu = new Menu2(false, table.getShell());
        for (ActionBase action : actions) {
            menu.add(action);
        }
        table.setMenu(menu.getMenu());
        // Lets listeners, such as actions updating their enabled state, see the selection once the
        // menu exists.
        fireSelectionChanged();
    }

    @NotNull
    Control getControl() {
        return getTable();
    }

    /** Shows the rows' current texts and marks again, keeping the selection. */
    void refresh() {
        refresh(getSelectedItems());
    }

    private void refresh(@NotNull List selected) {
        Table table = this.table;
        if (table == null || table.isDisposed()) {
            return;
        }
        fill(table);
        // An empty visible list makes setSelected scroll to the selection.
        setSelected(selected, Collections.emptyList());
    }

    // one table item per row
    private void fill(@NotNull Table table) {
        // Redraw is switched off so the table does not repaint once per added item.
        table.setRedraw(false);
        table.removeAll();
        for (Object row : items) {
            TableItem item = new TableItem(table, SWT.NONE);
            for (int i = 0; i < columns.size(); i++) {
                String text = columns.get(i).messageOf(row);
                // Unless the flags are MULTI_LINE, only the text before the first '\n' is shown; a
                // null text shows as empty.
                item.setText(i, text == null ? "" : flags == TextFlags.MULTI_LINE ? text : firstLine(text));
            }
            Markers mark = rowMarker != null ? rowMarker.mark(row) : null;
            if (mark == Markers.HIGHLIGHT) {
                item.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            }
            else if (mark == Markers.SECONDARY) {
                Color gray = table.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
                item.setForeground(gray);
            }
        }
        table.setRedraw(true);
    }

    /** Selects the rows of {@code rows} and shows the first of {@code visible} (or of the selection). */
    void setSelected(@NotNull List rows, @NotNull List visible) {
        Table table = this.table;
        if (table == null || table.isDisposed()) {
            return;
        }
        // Refills when the table items no longer match the row count, so the indices computed
        // below point at the right items.
        if (table.getItemCount() != items.size()) {
            fill(table);
        }
        List<Integer> indices = new ArrayList<>();
        for (Object row : rows) {
            // Rows not found in items are skipped without error.
            int index = items.indexOf(row);
            if (index >= 0) {
                indices.add(index);
            }
        }
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        int show = visible.isEmpty() ? -1 : items.indexOf(visible.get(0));
        if (show >= 0) {
            table.showItem(table.getItem(show));
        }
        else {
            table.showSelection();
        }
        // Fires on every call, including each refresh, even if the selection did not change.
        fireSelectionChanged();
    }

    void selectRow(int index) {
        if (index >= 0 && index < items.size()) {
            setSelected(Collections.singletonList(items.get(index)), Collections.emptyList());
        }
    }

    @NotNull
    int[] getSelectionIndices() {
        return table != null && !table.isDisposed() ? table.getSelectionIndices() : new int[0];
    }

    @NotNull
    List getSelectedItems() {
        List selected = new ArrayList();
        for (int index : getSelectionIndices()) {
            // Skips indices beyond items, which can occur when items changed after the last fill.
            if (index < items.size()) {
                selected.add(items.get(index));
            }
        }
        return selected;
    }

    @NotNull
    private Table getTable() {
        if (table == null) {
            throw new IllegalStateException("The table is not built yet.");
        }
        return table;
    }

    private void fireSelectionChanged() {
        for (SelectionChangeListener listener : listeners) {
            listener.selectionChanged(this);
        }
    }

    private void storeWidths() {
        if (layout == null || table == null || table.isDisposed()) {
            return;
        }
        StringBuilder widths = new StringBuilder();
        for (TableColumn column : table.getColumns()) {
            // Produces e.g. "300,100", the format build and configureColumns split at commas.
            widths.append(widths.length() > 0 ? "," : "").append(column.getWidth());
        }
        layout.putString(WIDTHS, widths.toString());
    }

    @NotNull
    private static String firstLine(@NotNull String text) {
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }
}
