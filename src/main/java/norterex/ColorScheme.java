package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors of the user interface by key ("shell.background", "shell.foreground").
 */
public final class ColorScheme {
    private final Display display;

    ColorScheme(@NotNull Display display) {
        this.display = display;
    }

    /** @return the color, or null for an unknown key */
    @Nullable
    public Color getColor(@NotNull String key) {
        switch (key) {
            case "shell.background":
                return this.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            case "shell.foreground":
                return this.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
            default:
                return null;
        }
    }
}
