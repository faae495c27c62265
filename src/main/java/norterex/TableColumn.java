package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/** A custom-painted column of a table of {@link TableRow}s. */
public abstract class TableColumn {
    private boolean enabled = true;
    private boolean visible = true;

    protected TableColumn() {
    }

    /** The header of the column; empty for none. */
    @NotNull
    public String getName() {
        return "";
    }

    /** The width the column needs for the rows of {@code model}. */
    @NotNull
    protected abstract ColumnSize computeSize(@NotNull TableModel model, int column, boolean hasFocus, GC gc, Display display, Event event);

    protected abstract void paint(TableRow data, @NotNull TableModel model, int column, int x, int y, int width, int height, int rowIndex,
                                  boolean selected, boolean hasFocus, boolean hovered, Color foreground, Color background, GC gc,
                                  Display display, Event event);

    /** Appends the text of {@code data} in this column, e.g. for copying rows. */
    public abstract void appendText(TableRow data, StringBuilder builder);

    /** Releases what the column allocated for painting. */
    protected void dispose() {
    }

    /** Whether the column has something to show (a disabled column is not offered). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the column is shown. */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
