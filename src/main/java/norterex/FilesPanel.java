package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An image strip of rows by columns icons of equal size.
 */
public final class FilesPanel {
    private final int rows;
    private final int columns;
    private final Image strip;

    public FilesPanel(int rows, int columns, @NotNull Image strip) {
        this.rows = rows;
        this.columns = columns;
        this.strip = strip;
    }

    /** The icon in {@code row} and {@code column} of the strip. */
    @NotNull
    public Icon getIcon(int row, int column) {
        Rectangle size = strip.getBounds();
        int width = size.width / columns;
        int height = size.height / rows;
        return new Icon(strip, new Rectangle(column * width, row * height, width, height));
    }
}
