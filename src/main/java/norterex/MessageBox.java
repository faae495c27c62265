package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// message and question boxes; "key" names the message (sg...) for the log, "dangerous" marks a risky answer with a warning icon
public final class MessageBox {

    private static final Logger LOG = LoggerFactory.getLogger(MessageBox.class.getName());
    private static List<Image> images = new ArrayList<>();

    private MessageBox() {
    }

    // the window icons for message boxes that have no window of their own
    public static void setImages(@NotNull List images) {
        MessageBox.images = new ArrayList<Image>(images);
    }

    public static void show(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        open(key, SWT.OK | (dangerous ? SWT.ICON_WARNING : SWT.ICON_INFORMATION), title, message, detail, null, ui);
    }

    public static void showMessage(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        show(key, title, message, detail, dangerous, ui);
    }

    public static void showInfo(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        show(key, title, message, detail, dangerous, ui);
    }

    public static void showWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        open(key, SWT.OK | SWT.ICON_WARNING, title, message, detail, null, ui);
    }

    public static void showError(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        open(key, SWT.OK | SWT.ICON_ERROR, title, message, detail, null, ui);
    }

    public static void error(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        showError(key, title, message, detail, dangerous, ui);
    }

    // true if the user chose the OK button (labelled okLabel)
    public static boolean confirm(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull String okLabel, boolean dangerous, @Nullable UiContext ui) {
        return open(key, SWT.OK | SWT.CANCEL | (dangerous ? SWT.ICON_WARNING : SWT.ICON_QUESTION), title, message, detail, okLabel, ui) == SWT.OK;
    }

    private static int open(@NotNull String key, int style, @NotNull String title, @NotNull String message, @Nullable String detail, @Nullable String okLabel, @Nullable UiContext ui) {
        LOG.info(key + ": " + message);
        Display display = Display.getDefault();
        int[] result = {SWT.CANCEL};
        Runnable open = () -> {
            Shell parent = ui != null ? ui.getShell() : null;
            if (parent == null || parent.isDisposed()) {
                parent = display.getActiveShell();
            }
            Shell helper = null;
            if (parent == null) {
                helper = new Shell(display);
                helper.setImages(images.toArray(new Image[0]));
                parent = helper;
            }
            try {
                org.eclipse.swt.widgets.MessageBox box = new org.eclipse.swt.widgets.MessageBox(parent, style | SWT.SHEET);
                box.setText(title);
                box.setMessage(detail != null && !detail.isEmpty() ? message + "\n\n" + detail : message);
                if (okLabel != null) {
                    Map<Integer, String> labels = new HashMap<>();
                    labels.put(SWT.OK, okLabel);
                    labels.put(SWT.CANCEL, ButtonLabels.cancel());
                    box.setButtonLabels(labels);
                }
                result[0] = box.open();
            }
            finally {
                if (helper != null) {
                    helper.dispose();
                }
            }
        };
        if (display.getThread() == Thread.currentThread()) {
            open.run();
        }
        else {
            display.syncExec(open);
        }
        return result[0];
    }
}
