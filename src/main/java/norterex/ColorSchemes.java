package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class ColorSchemes {
    private ColorSchemes() {
    }

    /** @return the color scheme of the display (its system colors) */
    @NotNull
    public static ColorScheme get(@NotNull Display display) {
        return new ColorScheme(display);
    }
}
