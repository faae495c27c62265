package norterex;

import org.eclipse.swt.graphics.Image;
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
}
