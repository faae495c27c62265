package norterex;

import org.eclipse.swt.custom.SashForm;
import org.jetbrains.annotations.NotNull;

final class LayoutUtils {
    private static final int SASH_WIDTH = 4;

    private LayoutUtils() {
    }

    /** Gives the sash panel the sash width of the application. */
    static void configureSash(@NotNull SashForm sash) {
        sash.setSashWidth(SASH_WIDTH);
    }
}
