/*
 * Subclasses supply only textOf. Sizing, painting and text export all call it per row, so a single
 * method decides what every part shows.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column painting one text per row. */
abstract class RowTextColumn extends TableColumn {
    /** The text of {@code row}, or null for none. */
    @Nullable
    protected abstract String textOf(@NotNull TableRow row);

    @Override
    @NotNull
    protected ColumnSize computeSize(@NotNull TableModel model, int column, boolean hasFocus, GC gc, Display display, Event event) {
        // The width is the widest text measured with the GC's current font. Rows without data or
        // text add nothing, and an empty model yields 0.
        int width = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            Object data = model.getRow(row);
            // The row objects are expected to be TableRow instances; any other non-null object
            // makes the cast throw.
            String text = data != null ? textOf((TableRow)data) : null;
            if (text != null) {
                width = Math.max(width, gc.textExtent(text).x);
            }
        }
        return new ColumnSize(width);
    }

    @Override
    protected void paint(TableRow data, @NotNull TableModel model, int column, int x, int y, int width, int height, int rowIndex,
                         boolean selected, boolean hasFocus, boolean hovered, Color foreground, Color background, GC gc,
                         Display display, Event event) {
        String text = data != null ? textOf(data) : null;
        if (text != null) {
            // Transparent drawing leaves the cell background as it was and draws only the text at
            // the cell's top-left corner.
            gc.drawString(text, x, y, true);
        }
    }

    @Override
    public void appendText(TableRow data, StringBuilder builder) {
        String text = data != null ? textOf(data) : null;
        if (text != null) {
            // Rows without text add nothing, not even a separator.
            builder.append(text);
        }
    }
}
