package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UI toolkit's services: images loaded once from the class path ({@code <path>.png}), the active shell,
 * and running code on the UI thread.
 */
public final class ImageLoader {
    @Nullable
    private Font smallFont;

    private static final ImageLoader INSTANCE = new ImageLoader();

    private static final TextStyles STYLES = new TextStyles();

    private final Map<String, Image> images = new HashMap<>();

    private ImageLoader() {
    }

    /** Makes sure the UI toolkit is up (its display exists) before a window is shown. */
    public static void init() {
        Display.getDefault();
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

    /** Sounds the system bell. */
    public static void beep() {
        Display.getDefault().beep();
    }

    /** Runs on the UI thread after the given milliseconds. */
    public static void timerExec(int millis, @NotNull Runnable runnable) {
        Display.getDefault().timerExec(millis, runnable);
    }

    public static void runLater(@NotNull Runnable runnable) {
        asyncExec(runnable);
    }

    @NotNull
    public static TextStyles getStyles() {
        return STYLES;
    }

    @NotNull
    public static TextStyles fonts() {
        return STYLES;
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

    /** Runs on the UI thread: at once when called there, else later. */
    public static void run(@NotNull Runnable runnable) {
        runInUi(runnable, null);
    }

    /** Runs on the UI thread and waits for it. */
    public static void syncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        Display.getDefault().syncExec(runnable);
    }

    /** Runs on the UI thread, waits for it and returns its result; a failure is reported and gives null. */
    @Nullable
    public static <T> T call(@NotNull java.util.concurrent.Callable<T> callable, @Nullable Object owner) {
        final Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = callable.call();
            }
            catch (RuntimeException e) {
                throw e;
            }
            catch (Exception e) {
                ErrorReporter.report(e, false, null);
            }
        });
        return (T) result[0];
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

    /** Runs on the UI thread, waits and returns the result; the default when the display is gone. */
    public static <T> T syncExec(@NotNull Supplier<T> supplier, @Nullable T defaultValue) {
        Display display = Display.getDefault();
        if (display.isDisposed()) {
            return defaultValue;
        }
        if (display.getThread() == Thread.currentThread()) {
            return supplier.get();
        }
        Object[] result = {defaultValue};
        display.syncExec(() -> result[0] = supplier.get());
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Disposes registered images and other resources together with the display. */
    @NotNull
    public static ResourceDisposer getDisposer() {
        return ResourceDisposer.INSTANCE;
    }

    /** The application as a whole: whether one of its windows is active, and its main window. */
    @NotNull
    public static ImageLoader getApplication() {
        return INSTANCE;
    }

    public boolean isActive() {
        return Display.getDefault().getActiveShell() != null;
    }

    /** The first top-level window still open, or null. */
    @Nullable
    public Shell getMainWindow() {
        for (Shell shell : Display.getDefault().getShells()) {
            if (!shell.isDisposed() && shell.getParent() == null) {
                return shell;
            }
        }
        return null;
    }

    /** The active window as the context for dialogs; without one, the application as a whole. */
    @NotNull
    public UiContext getActiveContext() {
        return new UiContext(getActiveShell());
    }

    /**
     * Tells the listener when one of the program's windows was deactivated: (deactivated window, window activated
     * instead or null when the program as a whole lost the focus). Call on the UI thread.
     */
    public static void addShellListener(@NotNull BiConsumer<Shell, Shell> listener) {
        Display display = Display.getDefault();
        display.addFilter(SWT.Deactivate, event -> {
            if (event.widget instanceof Shell) {
                Shell deactivated = (Shell) event.widget;
                display.asyncExec(() -> listener.accept(deactivated, display.getActiveShell()));
            }
        });
    }

    /** The task bar of the desktop (Windows, macOS dock), or null where there is none. */
    @Nullable
    public static TaskBar getTaskBar() {
        return Display.getDefault().getSystemTaskBar();
    }

    /** The smaller font of hints below options. */
    @NotNull
    public synchronized Font getSmallFont() {
        if (smallFont == null || smallFont.isDisposed()) {
            FontData[] data = Display.getDefault().getSystemFont().getFontData();
            for (FontData d : data) {
                d.setHeight(Math.max(1, d.getHeight() - 1));
            }
            smallFont = new Font(Display.getDefault(), data);
        }
        return smallFont;
    }

    @NotNull
    public Font getHintFont() {
        return getSmallFont();
    }

    /** The font of a certificate's subject and issuer fields. */
    @NotNull
    public Font forSubject() {
        return Display.getDefault().getSystemFont();
    }

    @NotNull
    public Font forIssuer() {
        return Display.getDefault().getSystemFont();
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
