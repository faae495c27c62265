package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// running code on the UI thread and checking for it, and the fonts of message dialogs
public final class AppServices {

    public static final class Fonts {
        private final Font message;
        private final Font monospace;

        private Fonts(@NotNull Display display) {
            FontData[] bold = display.getSystemFont().getFontData();
            for (FontData data : bold) {
                data.setStyle(data.getStyle() | SWT.BOLD);
            }
            message = new Font(display, bold);
            monospace = new Font(display, "Monospace", display.getSystemFont().getFontData()[0].getHeight(), SWT.NORMAL);
            display.disposeExec(() -> {
                message.dispose();
                monospace.dispose();
            });
        }

        @NotNull
        public Font getMessageFont() {
            return message;
        }

        @NotNull
        public Font getDetailFont() {
            return Display.getDefault().getSystemFont();
        }

        @NotNull
        public Font getMonospaceFont() {
            return monospace;
        }
    }

    @Nullable
    private static Fonts fonts;

    private AppServices() {
    }

    @NotNull
    public static Fonts getFonts() {
        assertUiThread();
        if (fonts == null) {
            fonts = new Fonts(Display.getCurrent());
        }
        return fonts;
    }

    public static boolean isUiThread() {
        return Display.getCurrent() != null;
    }

    public static void assertUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("not on the UI thread: " + Thread.currentThread().getName());
        }
    }

    public static void assertEventThread() {
        assertUiThread();
    }

    public static void ensureUiThread() {
        assertUiThread();
    }

    // the UI is up: called from its thread
    public static void ensureStarted() {
        assertUiThread();
    }

    // runs now when on the UI thread, else later on it
    public static void runOnUiThread(@NotNull Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        }
        else {
            Display.getDefault().asyncExec(runnable);
        }
    }

    // runs on the UI thread and waits for the result
    @Nullable
    public static <T> T runInUiThread(@NotNull Supplier<T> supplier) {
        if (isUiThread()) {
            return supplier.get();
        }
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> result[0] = supplier.get());
        @SuppressWarnings("unchecked") T value = (T)result[0];
        return value;
    }

    // runs on the UI thread for the view and waits for the result; null when the view (a widget) is gone
    @Nullable
    public static <T> T runInUiThread(@NotNull Supplier<T> supplier, @NotNull Object view) {
        return runInUiThread(() -> view instanceof Widget && ((Widget)view).isDisposed() ? null : supplier.get());
    }

    // runs later on the UI thread unless the view (a widget) is gone by then
    public static void runInView(@NotNull Runnable runnable, @NotNull Object view) {
        Display.getDefault().asyncExec(() -> {
            if (!(view instanceof Widget) || !((Widget)view).isDisposed()) {
                runnable.run();
            }
        });
    }
}
