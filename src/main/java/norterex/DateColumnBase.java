/*
 * Renders a date column in a table. Subclasses supply each row's date, and textOf formats it with
 * the source's current date format. Sizing, painting and copied text all go through textOf, so
 * they show the same string, and rows without a date get no text.
 */
package norterex;

import java.util.Date;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column showing a date per row, in the user's date format. */
public abstract class DateColumnBase extends TableColumn {
    @NotNull
    private final CommitSource source;

    protected DateColumnBase(@NotNull CommitSource source) {
        this.source = source;
    }

    @Nullable
    protected abstract Date getDate(TableRow cell);

    @Nullable
    private String textOf(@Nullable Object row) {
        // A null row or a null date yields null, which all three callers treat as nothing to show.
        Date date = row != null ? getDate((TableRow)row) : null;
        return date != null ? source.getDateFormatter().getDateFormat().format(date) : null;
    }

    @Override
    @NotNull
    protected ColumnSize computeSize(@NotNull TableModel model, int column, boolean hasFocus, GC gc, Display display, Event event) {
        int width = 0;
        // The width is the widest formatted date in pixels across all rows; a model without any
        // dated row gives 0.
        for (int row = 0; row < model.getRowCount(); row++) {
            String text = textOf(model.getRow(row));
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
        String text = textOf(data);
        if (text != null) {
            // The final true draws the text with a transparent background, leaving the row
            // background that is already painted.
            gc.drawString(text, x, y, true);
        }
    }

    @Override
    public void appendText(TableRow data, StringBuilder builder) {
        String text = textOf(data);
        if (text != null) {
            builder.append(text);
        }
    }
}
