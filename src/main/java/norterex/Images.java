package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/** Images of the Git views (stashes, ...), loaded once from the class path. */
final class Images {
    private Images() {
    }

    @NotNull
    static Image stash() {
        return ImageLoader.getInstance().load("/images/gitapp/stash");
    }
}
