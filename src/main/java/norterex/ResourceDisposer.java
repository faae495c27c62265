package norterex;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/** Disposes the registered images, fonts and colours when the display goes away. */
public final class ResourceDisposer {
    static final ResourceDisposer INSTANCE = new ResourceDisposer();

    private ResourceDisposer() {
    }

    public void register(@NotNull Resource resource) {
        Display.getDefault().disposeExec(() -> {
            if (!resource.isDisposed()) {
                resource.dispose();
            }
        });
    }
}
