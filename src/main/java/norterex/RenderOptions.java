package norterex;

import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.Nullable;

/** How the diff pane draws text: its font (the system's text font if none) and tab width. */
public final class RenderOptions {
    public static final RenderOptions DEFAULT = new RenderOptions(null, 4);

    private final Font font;
    private final int tabWidth;

    public RenderOptions(@Nullable Font font, int tabWidth) {
        this.font = font;
        this.tabWidth = tabWidth;
    }

    @Nullable
    public Font getFont() {
        return font;
    }

    public int getTabWidth() {
        return tabWidth;
    }
}
