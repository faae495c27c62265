package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/** The colours a text view paints special rows with. */
public final class ColorTheme {
    private final Color backgroundColor;
    private final Color highlightColor;

    public ColorTheme(@NotNull Color backgroundColor, @NotNull Color highlightColor) {
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** The background of rows that stand for something other than a line (e.g. skipped lines). */
    @NotNull
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @NotNull
    public Color getHighlightColor() {
        return highlightColor;
    }
}
