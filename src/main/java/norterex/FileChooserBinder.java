/*
 * Lays out a composite's children on a grid whose column and row specs are stored as ints: PREF
 * (-1) for preferred size, FILL (-2) for a share of the leftover space, or a fixed pixel size for
 * gaps, indents and margins. create installs an SWT Layout that forwards computeSize and layout to
 * the binder, so specs and items can be added in any order before the composite is laid out.
 * Sizing runs sizes, then distribute, then positions, and setBounds recurses into nested binders
 * placed as items. openRow holds the row the row helpers hand out until newRow or a gap row closes
 * it.
 */
package norterex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grid builder: columns and rows are either preferred-size, fill or fixed gaps; items (controls, widget wrappers
 * with {@code getControl()} or nested builders on the same composite) are placed at (row, column, rowSpan, colSpan).
 */
public final class FileChooserBinder {

    /**
     * Negative markers keep PREF and FILL apart from fixed sizes, which are zero or more; sizes()
     * clamps the markers to 0 before measuring.
     */
    private static final int PREF = -1;
    private static final int FILL = -2;
    private static final int SMALL_GAP = 4;
    private static final int GAP = 8;
    private static final int LARGE_GAP = 16;
    private static final int INDENT = 20;
    /**
     * Keyed by the group object handed to setColumnGroup; the stored width only grows and is
     * shared by every binder that uses the same group object, and weak keys let an entry go once
     * that object is unreachable.
     */
    private static final Map<Object, int[]> GROUP_WIDTHS = new WeakHashMap<>();

    private final Composite composite;
    private final List<Integer> columns = new ArrayList<>();
    private final List<Integer> rows = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final Map<Integer, Object> columnGroups = new HashMap<>();
    // columns that only came into being by placing an item beyond the defined ones; empty ones before others indent
    private final Set<Integer> autoColumns = new HashSet<>();
    /**
     * Both margin and spacing start at 0 until setMargins or setSpacing is called; margin applies
     * on all four sides.
     */
    private int margin;
    private int spacing;
    /**
     * Read by the five-argument add, which is also what the shorter add and place overloads reach.
     */
    private boolean defaultFillY = true;
    /**
     * -1 means no row is open, so the next currentRow call appends a fresh PREF row.
     */
    private int openRow = -1;

    public FileChooserBinder(@NotNull Composite composite) {
        this.composite = composite;
    }

    @NotNull
    public static FileChooserBinder create(@NotNull Composite composite) {
        FileChooserBinder binder = new FileChooserBinder(composite);
        // Each call to create installs a new Layout on the composite, replacing the one it had.
        composite.setLayout(new Layout() {
            @Override
            protected Point computeSize(Composite c, int wHint, int hHint, boolean flushCache) {
                Point size = binder.computeSize(flushCache);
                // A given hint overrides the computed size in that direction; for example a width
                // hint of 300 yields width 300 whatever the columns need.
                return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
            }

            @Override
            protected void layout(Composite c, boolean flushCache) {
                Rectangle area = c.getClientArea();
                binder.setBounds(area.x, area.y, area.width, area.height, flushCache);
            }
        });
        return binder;
    }

    @NotNull
    public static FileChooserBinder of(@NotNull Composite composite) {
        return create(composite);
    }

    public static void bind(@NotNull FileChooser chooser) {
        // The chooser's editor control locates the composite its label, editor and button were
        // created in.
        layoutRow(controlOf(chooser.getEditor()));
    }

    public static void layout(@NotNull PathChooser chooser) {
        layoutRow(controlOf(chooser.getEditor()));
    }

    // label, editor and buttons of a chooser side by side; the editor takes the free width
    private static void layoutRow(@NotNull Control editor) {
        // For a label, editor and button this produces the columns PREF, GAP, FILL, GAP, PREF,
        // with the children in columns 0, 2 and 4; each child fills its column's width and is
        // centred vertically.
        FileChooserBinder binder = create(editor.getParent());
        int row = binder.addRow();
        for (Control child : editor.getParent().getChildren()) {
            // A gap column goes between children but not before the first one.
            if (binder.columns.size() > 0) {
                binder.addSpacerColumn();
            }
            int column = child == editor ? binder.addFillColumn() : binder.addColumn();
            binder.add(child, row, column, 1, 1, true, false, false, false);
        }
    }

    // ---------------------------------------------------------------- columns

    public int addColumn() {
        return addSpec(columns, PREF);
    }

    public int column() {
        return addColumn();
    }

    public int addFillColumn() {
        return addSpec(columns, FILL);
    }

    public int fillColumn() {
        return addFillColumn();
    }

    public void addGapColumn() {
        addSpec(columns, GAP);
    }

    public void gapColumn() {
        addGapColumn();
    }

    public void addColumnGap() {
        addGapColumn();
    }

    public void addSpacerColumn() {
        addSpec(columns, GAP);
    }

    public void addSpacer() {
        addSpacerColumn();
    }

    public void wideGapColumn() {
        addSpec(columns, LARGE_GAP);
    }

    public void addIndentColumn() {
        addSpec(columns, INDENT);
    }

    /**
     * The width must be zero or more, because -1 and -2 would be read as the PREF and FILL
     * markers.
     */
    public void addMarginColumn(int width) {
        addSpec(columns, width);
    }

    public int lastColumn() {
        return columns.size() - 1;
    }

    public int getColumnCount() {
        return columns.size();
    }

    /**
     * autoColumns holds column indices, so it is cleared together with the columns.
     */
    public void resetColumns() {
        columns.clear();
        autoColumns.clear();
    }

    /**
     * Every column assigned the same group object ends up as wide as the widest of them.
     */
    public void setColumnGroup(int column, @NotNull Object group) {
        columnGroups.put(column, group);
    }

    // a choice field: label column, gap and the column for the choices
    public void addChoices(int firstColumn, @NotNull Object model) {
        while (columns.size() < firstColumn) {
            addColumn();
        }
        addColumn();
        addGapColumn();
        addFillColumn();
    }

    // ---------------------------------------------------------------- rows

    public int addRow() {
        openRow = addSpec(rows, PREF);
        return openRow;
    }

    public void row() {
        addRow();
    }

    public void fillRow() {
        openRow = addSpec(rows, FILL);
    }

    public int addFillRow() {
        fillRow();
        return openRow;
    }

    // a row taking the height left over
    public int addGrowingRow() {
        return addFillRow();
    }

    // a row of the preferred height; its items are centred by their alignment
    public int addCenteredRow() {
        return addRow();
    }

    public void addRowGap() {
        addGapRow();
    }

    /**
     * A PREF row is created only when none is open, so repeated calls return the same row until
     * newRow or a gap row closes it.
     */
    public int currentRow() {
        if (openRow < 0) {
            openRow = addSpec(rows, PREF);
        }
        return openRow;
    }

    public int getRow() {
        return currentRow();
    }

    public int fillX() {
        return currentRow();
    }

    public int fillNone() {
        return currentRow();
    }

    public int fillLayout() {
        return currentRow();
    }

    public int indentLayout() {
        return currentRow();
    }

    /**
     * Only the open row is switched to FILL; it can never be a gap row because gapRow closes the
     * open row.
     */
    public int fillXY() {
        int row = currentRow();
        rows.set(row, FILL);
        return row;
    }

    public void skipCell() {
        currentRow();
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * No row is added here; the next currentRow call creates one.
     */
    public void newRow() {
        openRow = -1;
    }

    public void startRow() {
        newRow();
    }

    public void beginGroup() {
        newRow();
    }

    public void newGroup() {
        newRow();
    }

    public void newSection() {
        newRow();
    }

    public void newBlock() {
        newRow();
    }

    public void startGrid() {
        newRow();
    }

    public void beginLayout() {
        newRow();
    }

    public void startLayout() {
        newRow();
    }

    public void endLayout() {
        newRow();
    }

    public void endRow() {
        gapRow(SMALL_GAP);
    }

    /**
     * Returns the index the next row will get, e.g. 3 rows plus the gap gives 4; add creates that
     * row on demand.
     */
    public int nextRow() {
        gapRow(SMALL_GAP);
        return rows.size();
    }

    public int nextRowWithGap() {
        gapRow(GAP);
        return rows.size();
    }

    public void endGroup() {
        gapRow(LARGE_GAP);
    }

    public void nextGroup() {
        endGroup();
    }

    public void gapRow() {
        gapRow(GAP);
    }

    public void addGapRow() {
        gapRow(GAP);
    }

    public void addSmallGapRow() {
        gapRow(SMALL_GAP);
    }

    public void addSmallGap() {
        gapRow(SMALL_GAP);
    }

    public void addLargeGap() {
        gapRow(LARGE_GAP);
    }

    public void addMarginRow(int height) {
        gapRow(height);
    }

    /**
     * Closing the open row keeps later row helpers from placing items into the fixed gap.
     */
    private void gapRow(int height) {
        addSpec(rows, height);
        openRow = -1;
    }

    // ---------------------------------------------------------------- margins and spacing

    public void setMargins() {
        margin = GAP;
    }

    public void useMargins() {
        setMargins();
    }

    public void noMargins() {
        margin = 0;
    }

    public void removeMargins() {
        noMargins();
    }

    public void setSpacing() {
        spacing = SMALL_GAP;
    }

    public void useSpacing() {
        setSpacing();
    }

    public void setDefaultSpacing() {
        setSpacing();
    }

    public void noSpacing() {
        spacing = 0;
    }

    // controls are centred vertically in their rows instead of filling them
    public void setAlignment() {
        // Affects only later add calls that do not pass explicit fill flags.
        defaultFillY = false;
    }

    // ---------------------------------------------------------------- items

    public void add(@NotNull Object item, int row, int column) {
        add(item, row, column, 1, 1);
    }

    public void add(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan, true, defaultFillY, false, false);
    }

    public void add(@NotNull Object item, int row, int column, boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
        add(item, row, column, 1, 1, fillX, fillY, alignRight, alignBottom);
    }

    /**
     * Rows and columns beyond the defined ones are appended as PREF; the new columns are recorded
     * as autoColumns, e.g. with 2 columns, adding at column 3 creates columns 2 and 3, and the
     * empty column 2 later gets INDENT width.
     */
    public void add(@NotNull Object item, int row, int column, int rowSpan, int columnSpan,
                    boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
        while (rows.size() < row + rowSpan) {
            addSpec(rows, PREF);
        }
        while (columns.size() < column + columnSpan) {
            autoColumns.add(addSpec(columns, PREF));
        }
        // A nested binder is stored as it is; anything else is resolved to its SWT control now, so
        // a wrapper without getControl fails here rather than during layout.
        items.add(new Item(item instanceof FileChooserBinder ? item : controlOf(item), row, column, rowSpan, columnSpan,
                fillX, fillY, alignRight, alignBottom));
    }

    public void place(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void place(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull Object item, int row, int column, boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
        add(item, row, column, fillX, fillY, alignRight, alignBottom);
    }

    public void place(@NotNull Object item, int row, int column, int rowSpan, int columnSpan,
                      boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
        add(item, row, column, rowSpan, columnSpan, fillX, fillY, alignRight, alignBottom);
    }

    public void addControl(@NotNull Object item, int row, int column) {
        add(item, row, column);
    }

    public void addControl(@NotNull Object item, int row, int column, int rowSpan, int columnSpan) {
        add(item, row, column, rowSpan, columnSpan);
    }

    public void addControl(@NotNull Object item, int row, int column, boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
        add(item, row, column, fillX, fillY, alignRight, alignBottom);
    }

    public void addSpanned(@NotNull Object item, int row, int column, int rowSpan, int columnSpan,
                           boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
        add(item, row, column, rowSpan, columnSpan, fillX, fillY, alignRight, alignBottom);
    }

    public void addFilled(@NotNull Object item, int row, int column) {
        add(item, row, column, 1, 1, true, true, false, false);
    }

    /**
     * The bold font is derived from the label's own font data and is an OS resource, so it is
     * disposed together with the label.
     */
    public void addHeader(@NotNull String text, int row, int column, int rowSpan, int columnSpan) {
        Label label = new Label(composite, SWT.NONE);
        label.setText(text);
        FontData[] data = label.getFont().getFontData();
        for (FontData fontData : data) {
            fontData.setStyle(fontData.getStyle() | SWT.BOLD);
        }
        Font bold = new Font(label.getDisplay(), data);
        label.setFont(bold);
        label.addDisposeListener(e -> bold.dispose());
        add(label, row, column, rowSpan, columnSpan, true, false, false, false);
    }

    // ---------------------------------------------------------------- layout

    @NotNull
    Point computeSize(boolean flushCache) {
        // total already includes the spacing between cells; the margins are added on both sides.
        int[] widths = sizes(columns, true, flushCache);
        int[] heights = sizes(rows, false, flushCache);
        return new Point(total(widths) + 2 * margin, total(heights) + 2 * margin);
    }

    void setBounds(int x, int y, int width, int height, boolean flushCache) {
        int[] widths = sizes(columns, true, flushCache);
        int[] heights = sizes(rows, false, flushCache);
        // extra is the free space after preferred sizes; when it is negative, fill cells shrink,
        // but no cell goes below 0.
        distribute(widths, columns, width - 2 * margin - total(widths), true);
        distribute(heights, rows, height - 2 * margin - total(heights), false);
        int[] xs = positions(widths, x + margin);
        int[] ys = positions(heights, y + margin);
        for (Item item : items) {
            int cellX = xs[item.column];
            int cellY = ys[item.row];
            // A spanned cell reaches from its first column's start to its last column's end,
            // spacing included; for example columns at x 50 and 110, with the last 40 wide, give a
            // width of 100.
            int cellW = xs[item.column + item.columnSpan - 1] + widths[item.column + item.columnSpan - 1] - cellX;
            int cellH = ys[item.row + item.rowSpan - 1] + heights[item.row + item.rowSpan - 1] - cellY;
            // A nested binder gets the whole cell; fill and alignment flags do not apply to it.
            if (item.target instanceof FileChooserBinder) {
                ((FileChooserBinder)item.target).setBounds(cellX, cellY, cellW, cellH, flushCache);
                continue;
            }
            Point pref = item.preferredSize(flushCache);
            // An item that does not fill keeps its preferred size, cut down to the cell.
            int w = item.fillX ? cellW : Math.min(pref.x, cellW);
            int h = item.fillY ? cellH : Math.min(pref.y, cellH);
            int left = item.alignRight ? cellX + cellW - w : cellX;
            // An item that neither fills nor aligns to the bottom is centred, e.g. a cell height
            // of 30 with h 20 gives a top of cellY + 5.
            int top = item.alignBottom ? cellY + cellH - h : item.fillY ? cellY : cellY + (cellH - h) / 2;
            ((Control)item.target).setBounds(left, top, w, h);
        }
    }

    /**
     * Three passes: fixed specs as minimums, then items spanning one cell, then spanned items
     * adding only what the cells they cover still lack.
     */
    private int[] sizes(List<Integer> specs, boolean horizontal, boolean flushCache) {
        int[] sizes = new int[specs.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = Math.max(specs.get(i), 0);
        }
        for (Item item : items) {
            if ((horizontal ? item.columnSpan : item.rowSpan) == 1) {
                int index = horizontal ? item.column : item.row;
                sizes[index] = Math.max(sizes[index], item.size(horizontal, flushCache));
            }
        }
        for (Item item : items) {
            int first = horizontal ? item.column : item.row;
            int span = horizontal ? item.columnSpan : item.rowSpan;
            if (span > 1) {
                // The shortfall goes to the last FILL cell in the span, or to the span's last
                // cell; e.g. cells of 40 and 30 with spacing 4 give 74, so an item 100 wide grows
                // that cell by 26.
                int available = (span - 1) * spacing;
                int grow = first + span - 1;
                for (int i = first; i < first + span; i++) {
                    available += sizes[i];
                    if (specs.get(i) == FILL) {
                        grow = i;
                    }
                }
                sizes[grow] += Math.max(0, item.size(horizontal, flushCache) - available);
            }
        }
        // An auto column left empty gets INDENT width unless it is the last column, so skipping a
        // column indents the items after it.
        if (horizontal) {
            for (int column : autoColumns) {
                if (column < sizes.length - 1 && sizes[column] == 0) {
                    sizes[column] = INDENT;
                }
            }
            // Applied after every other pass, so a group's width reflects the widest member seen
            // so far, in any binder.
            columnGroups.forEach((column, group) -> {
                if (column < sizes.length) {
                    int[] shared = GROUP_WIDTHS.computeIfAbsent(group, g -> new int[1]);
                    shared[0] = Math.max(shared[0], sizes[column]);
                    sizes[column] = shared[0];
                }
            });
        }
        return sizes;
    }

    /**
     * Fill cells share extra evenly, and the first ones take the remainder; for example 10 over 3
     * cells gives 4, 3, 3. Without fill columns, positive horizontal extra goes to the last
     * column, while rows without fill leave the extra height unused.
     */
    private static void distribute(int[] sizes, List<Integer> specs, int extra, boolean horizontal) {
        List<Integer> fill = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            if (specs.get(i) == FILL) {
                fill.add(i);
            }
        }
        if (fill.isEmpty() && horizontal && sizes.length > 0 && extra > 0) {
            fill.add(sizes.length - 1);
        }
        for (int n = 0; n < fill.size(); n++) {
            int index = fill.get(n);
            // For negative extra, Java division and remainder round toward zero: -10 over 3 cells
            // gives -3 each, and -10 % 3 is -1, so no cell takes the remainder.
            int share = extra / fill.size() + (n < extra % fill.size() ? 1 : 0);
            sizes[index] = Math.max(0, sizes[index] + share);
        }
    }

    /**
     * Each start is the previous start plus that cell's size and the spacing.
     */
    private int[] positions(int[] sizes, int start) {
        int[] positions = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            positions[i] = start;
            start += sizes[i] + spacing;
        }
        return positions;
    }

    /**
     * n cells have n - 1 gaps between them; an empty list totals 0.
     */
    private int total(int[] sizes) {
        int total = Math.max(0, sizes.length - 1) * spacing;
        for (int size : sizes) {
            total += size;
        }
        return total;
    }

    private int addSpec(@NotNull List<Integer> specs, int spec) {
        specs.add(spec);
        return specs.size() - 1;
    }

    // the SWT control behind a widget wrapper (OptionCheckBox, TextField, ...) that offers getControl()
    @NotNull
    private static Control controlOf(@Nullable Object item) {
        if (item instanceof Control) {
            return (Control)item;
        }
        try {
            Method getter = item.getClass().getMethod("getControl");
            return (Control)getter.invoke(item);
        }
        catch (ReflectiveOperationException | NullPointerException | ClassCastException e) {
            throw new IllegalArgumentException("no control for " + item, e);
        }
    }

    private static final class Item {
        private final Object target;
        private final int row;
        private final int column;
        private final int rowSpan;
        private final int columnSpan;
        private final boolean fillX;
        private final boolean fillY;
        private final boolean alignRight;
        private final boolean alignBottom;

        private Item(@NotNull Object target, int row, int column, int rowSpan, int columnSpan,
                     boolean fillX, boolean fillY, boolean alignRight, boolean alignBottom) {
            this.target = target;
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.columnSpan = columnSpan;
            this.fillX = fillX;
            this.fillY = fillY;
            this.alignRight = alignRight;
            this.alignBottom = alignBottom;
        }

        /**
         * An invisible control measures 0 by 0 so its cell collapses; an Integer stored under
         * WRAP_WIDTH becomes the width hint, letting wrapping text report a matching height.
         */
        private Point preferredSize(boolean flushCache) {
            if (target instanceof FileChooserBinder) {
                return ((FileChooserBinder)target).computeSize(flushCache);
            }
            Control control = (Control)target;
            if (!control.getVisible()) {
                return new Point(0, 0);
            }
            Object wrapWidth = control.getData(ControlFactory.WRAP_WIDTH);
            return control.computeSize(wrapWidth instanceof Integer ? (Integer)wrapWidth : SWT.DEFAULT, SWT.DEFAULT, flushCache);
        }

        private int size(boolean horizontal, boolean flushCache) {
            Point size = preferredSize(flushCache);
            return horizontal ? size.x : size.y;
        }
    }
}
