package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UI toolkit's services: images loaded once from the class path ({@code <path>.png}), the active shell,
 * and running code on the UI thread.
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final Map<String, Image> images = new HashMap<>();

    private ImageLoader() {
    }

    @NotNull
    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    @NotNull
    public static ImageLoader getImageProvider() {
        return INSTANCE;
    }

    /** Fails unless called on the UI thread. */
    public static void checkThread() {
        Check.check(Display.getCurrent() != null, "not called on the UI thread");
    }

    public static void asyncExec(@NotNull Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /** Runs later on the UI thread; the owner is the object the work is done for. */
    public static void asyncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable);
    }

    public static void runInUiLater(@NotNull Runnable runnable, @Nullable Object owner) {
        asyncExec(runnable);
    }

    /** Runs on the UI thread: at once when called there, else later. */
    public static void runInUi(@NotNull Runnable runnable, @Nullable Object owner) {
        if (Display.getCurrent() != null) {
            runnable.run();
        }
        else {
            asyncExec(runnable);
        }
    }

    /** Runs on the UI thread and waits for it. */
    public static void syncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        Display.getDefault().syncExec(runnable);
    }

    public static void assertUiThread() {
        checkThread();
    }

    /**
     * Closes all windows before the program exits.
     */
    public static void shutdown() {
        final Display display = Display.getDefault();
        display.syncExec(() -> {
            for (Shell shell : display.getShells()) {
                shell.dispose();
            }
        });
    }

    @Nullable
    public Shell getActiveShell() {
        return Display.getDefault().getActiveShell();
    }

    @NotNull
    public Image load(@NotNull String path) {
        return getImage(path, true);
    }

    @NotNull
    public Image loadImage(@NotNull String path, boolean allowScaling) {
        return getImage(path, true);
    }

    public synchronized Image getImage(@NotNull String path, boolean throwIfMissing) {
        Image image = images.get(path);
        if (image == null) {
            try (InputStream in = ImageLoader.class.getResourceAsStream(path + ".png")) {
                if (in == null) {
                    if (throwIfMissing) {
                        throw new IllegalStateException("Missing image " + path);
                    }
                    return null;
                }
                image = new Image(Display.getDefault(), in);
            }
            catch (IOException ex) {
                throw new IllegalStateException("Can't read image " + path, ex);
            }
            images.put(path, image);
        }
        return image;
    }
}
