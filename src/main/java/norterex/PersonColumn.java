package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column showing a person (author or committer) per row. */
public abstract class PersonColumn extends TableColumn {
    /**
     * The person of {@code cell} ("Name &lt;email&gt;"), or null to show nothing (e.g. the same as in the row above,
     * {@code cellLast}).
     */
    @Nullable
    protected abstract String formatAuthor(@NotNull TableRow cell, @Nullable TableRow cellLast);

    /** The abbreviated form of a person: the email removed, only the first word of the name. */
    protected String stripEmail(String author) {
        int email = author.indexOf('<');
        String name = (email > 0 ? author.substring(0, email) : author).trim();
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    @Nullable
    private String textOf(@NotNull TableModel model, int rowIndex) {
        Object row = model.getRow(rowIndex);
        if (row == null) {
            return null;
        }
        Object last = rowIndex > 0 ? model.getRow(rowIndex - 1) : null;
        String author = formatAuthor((TableRow)row, (TableRow)last);
        return author != null ? stripEmail(author) : null;
    }

    @Override
    @NotNull
    protected ColumnSize computeSize(@NotNull TableModel model, int column, boolean hasFocus, GC gc, Display display, Event event) {
        int width = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            String text = textOf(model, row);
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
        String text = textOf(model, rowIndex);
        if (text != null) {
            gc.drawString(text, x, y, true);
        }
    }

    @Override
    public void appendText(TableRow data, StringBuilder builder) {
        String author = formatAuthor(data, null);
        if (author != null) {
            builder.append(stripEmail(author));
        }
    }
}
