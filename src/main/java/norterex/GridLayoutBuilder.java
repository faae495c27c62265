package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out a composite's controls in cells of a grid: rows are appended ({@link #newRow}, {@link #endRow},
 * {@link #endGroup}), and each control is put at (row, column) spanning rows and columns. Columns without a control
 * of their own are gaps; a control spanning several rows makes its column take the extra width, and rows that only
 * such controls span take the extra height.
 */
final class GridLayoutBuilder {
    private static final int SPACING = 5;

    private final CellLayout layout = new CellLayout();
    private final boolean transposed;
    private int rows;

    private GridLayoutBuilder(@NotNull Composite composite, boolean transposed) {
        this.transposed = transposed;
        composite.setLayout(layout);
    }

    @NotNull
    static GridLayoutBuilder create(@NotNull Composite composite) {
        return new GridLayoutBuilder(composite, false);
    }

    /** With {@code transposed}, {@link #add} takes (column, row): controls given columns 0, 1, 2 stack up. */
    @NotNull
    static GridLayoutBuilder create(@NotNull Composite composite, boolean transposed) {
        return new GridLayoutBuilder(composite, transposed);
    }

    void beginRow() {
        rows++;
    }

    /** The space after the current row takes the extra height: the next row grows and its controls fill it. */
    void addSpacer() {
        layout.growing.add(rows);
    }

    /** Ends the rows; the controls are placed by {@link #add}. */
    void endLayout() {
    }

    /** Leaves a margin around the cells, as a dialog's content has. */
    void margin() {
        layout.margin = 2 * SPACING;
    }

    /** Cells are always spaced by the standard gap; kept for callers that ask for it. */
    void spacing() {
    }

    /** Controls always fill the width of their cells; kept for callers that ask for it of the last row. */
    void fillHorizontal() {
    }

    /** The last appended row takes (a share of) the extra height, as rows without a control of their own always do. */
    void growVertical() {
        layout.growing.add(rows - 1);
    }

    void reset() {
        rows = 0;
    }

    void newRow() {
        rows++;
    }

    void endRow() {
        rows++;
    }

    /** Starts rows that belong together; nothing to do until the group ends. */
    void beginGroup() {
    }

    /** Ends a group of rows: the next control goes into a new row. */
    void endGroup() {
        rows++;
    }

    /** The index of the last appended row. */
    int currentColumn() {
        return rows - 1;
    }

    /** The number of appended rows. */
    int columnCount() {
        return rows;
    }

    void add(@NotNull Control control, int row, int column) {
        add(control, row, column, 1, 1);
    }

    void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        control.setLayoutData(transposed
                ? new int[]{Math.max(0, column), Math.max(0, row), Math.max(1, columnSpan), Math.max(1, rowSpan)}
                : new int[]{Math.max(0, row), Math.max(0, column), Math.max(1, rowSpan), Math.max(1, columnSpan)});
    }

    // the layout of the cells given by add(): {row, column, rowSpan, columnSpan} as layout data
    private static final class CellLayout extends Layout {
        private int margin;
        private final java.util.Set<Integer> growing = new java.util.HashSet<>();
        private int[] widths;
        private int[] heights;
        private boolean[] growColumns;
        private boolean[] growRows;

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            measure(composite);
            return new Point(sum(widths) + SPACING * Math.max(0, widths.length - 1) + 2 * margin, sum(heights) + SPACING * Math.max(0, heights.length - 1) + 2 * margin);
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            measure(composite);
            Rectangle area = composite.getClientArea();
            area = new Rectangle(area.x + margin, area.y + margin, Math.max(0, area.width - 2 * margin), Math.max(0, area.height - 2 * margin));
            int[] w = distribute(widths, growColumns, area.width - SPACING * Math.max(0, widths.length - 1));
            int[] h = distribute(heights, growRows, area.height - SPACING * Math.max(0, heights.length - 1));
            for (Control control : composite.getChildren()) {
                int[] cell = cell(control);
                if (cell == null) {
                    continue;
                }
                int x = area.x + offset(w, cell[1]);
                int y = area.y + offset(h, cell[0]);
                int width = offset(w, cell[1] + cell[3]) - offset(w, cell[1]) - SPACING;
                int height = offset(h, cell[0] + cell[2]) - offset(h, cell[0]) - SPACING;
                if (cell[2] == 1 && !growing.contains(cell[0])) {
                    height = Math.min(height, control.computeSize(width, SWT.DEFAULT).y);
                }
                control.setBounds(x, y, Math.max(0, width), Math.max(0, height));
            }
        }

        private void measure(@NotNull Composite composite) {
            int rowCount = 0;
            int columnCount = 0;
            for (Control control : composite.getChildren()) {
                int[] cell = cell(control);
                if (cell != null) {
                    rowCount = Math.max(rowCount, cell[0] + cell[2]);
                    columnCount = Math.max(columnCount, cell[1] + cell[3]);
                }
            }
            widths = new int[columnCount];
            heights = new int[rowCount];
            growColumns = new boolean[columnCount];
            growRows = new boolean[rowCount];
            boolean[] rowUsed = new boolean[rowCount];
            for (Control control : composite.getChildren()) {
                int[] cell = cell(control);
                if (cell == null) {
                    continue;
                }
                // a hidden control keeps its cell but takes no room
                Point size = control.getVisible() ? control.computeSize(SWT.DEFAULT, SWT.DEFAULT) : new Point(0, 0);
                if (cell[3] == 1) {
                    widths[cell[1]] = Math.max(widths[cell[1]], size.x);
                    growColumns[cell[1]] |= cell[2] > 1;
                }
                if (cell[2] == 1) {
                    heights[cell[0]] = Math.max(heights[cell[0]], size.y);
                    rowUsed[cell[0]] = true;
                }
            }
            for (int row = 0; row < rowCount; row++) {
                growRows[row] = !rowUsed[row] || growing.contains(row);
            }
            for (int column = 0; column < columnCount; column++) {
                if (widths[column] == 0) {
                    widths[column] = SPACING;
                }
            }
            // a control spanning rows gets at least its height from the rows it spans
            for (Control control : composite.getChildren()) {
                int[] cell = cell(control);
                if (cell == null || cell[2] == 1) {
                    continue;
                }
                int spanned = offset(heights, cell[0] + cell[2]) - offset(heights, cell[0]) - SPACING;
                int missing = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y - spanned;
                if (missing > 0) {
                    heights[cell[0] + cell[2] - 1] += missing;
                }
            }
        }

        private static int[] cell(@NotNull Control control) {
            Object data = control.getLayoutData();
            return data instanceof int[] && ((int[])data).length == 4 ? (int[])data : null;
        }

        // the sizes with the extra space shared by the growing ones (or the last one if none grows)
        @NotNull
        private static int[] distribute(@NotNull int[] sizes, @NotNull boolean[] grow, int available) {
            int[] result = sizes.clone();
            int extra = available - sum(sizes);
            if (extra <= 0 || result.length == 0) {
                return result;
            }
            int growing = 0;
            for (boolean g : grow) {
                growing += g ? 1 : 0;
            }
            for (int i = 0; i < result.length; i++) {
                if (growing == 0 ? i == result.length - 1 : grow[i]) {
                    result[i] += growing == 0 ? extra : extra / growing;
                }
            }
            return result;
        }

        // where the cell at index starts (spacing after each cell included)
        private static int offset(@NotNull int[] sizes, int index) {
            int offset = 0;
            for (int i = 0; i < Math.min(index, sizes.length); i++) {
                offset += sizes[i] + SPACING;
            }
            return offset;
        }

        private static int sum(@NotNull int[] sizes) {
            int sum = 0;
            for (int size : sizes) {
                sum += size;
            }
            return sum;
        }
    }
}
