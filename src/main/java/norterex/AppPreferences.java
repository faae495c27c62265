package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/** The look the application's compare windows and dialogs share. */
final class AppPreferences {
    private AppPreferences() {
    }

    /** The icon of the compare window and of the dialogs that open one. */
    @NotNull
    static Image getCompareIcon() {
        return ImageLoader.getInstance().load("/images/gitapp/compare");
    }
}
