/*
 * Every public method ends in open, which logs the key and message and then shows a modal SWT
 * shell on the display thread. It runs directly when already on that thread and through syncExec
 * otherwise, and in both cases the caller waits until the box is closed. A one-element array
 * carries the pressed button's answer out of the listeners. The parent is the caller's shell if it
 * is still alive, else the active shell, else a temporary helper shell that gets the icons from
 * setImages.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// message and question boxes; "key" names the message (sg...) for the log, "dangerous" marks a risky answer with a warning icon
public final class MessageBox {

    private static final Logger LOG = LoggerFactory.getLogger(MessageBox.class.getName());
    /**
     * Read only when a helper shell has to be created; setImages replaces it with a copy of the
     * caller's list.
     */
    private static List<Image> images = new ArrayList<>();

    private MessageBox() {
    }

    // the window icons for message boxes that have no window of their own
    public static void setImages(@NotNull List images) {
        MessageBox.images = new ArrayList<Image>(images);
    }

    public static void show(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        // The dangerous flag switches the icon from information to warning; the box keeps its
        // single OK button either way.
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
        // A box closed with the window trim instead of a button leaves the answer at CANCEL, so
        // this also returns false then.
        return open(key, SWT.OK | SWT.CANCEL | (dangerous ? SWT.ICON_WARNING : SWT.ICON_QUESTION), title, message, detail, okLabel, ui) == SWT.OK;
    }

    private static int open(@NotNull String key, int style, @NotNull String title, @NotNull String message, @Nullable String detail, @Nullable String okLabel, @Nullable UiContext ui) {
        // The log line is written before the box is shown, on the calling thread.
        LOG.info(key + ": " + message);
        Display display = Display.getDefault();
        // The answer starts as CANCEL, so closing the box without pressing a button reads as
        // cancel.
        int[] result = {SWT.CANCEL};
        Runnable open = () -> {
            Shell parent = ui != null ? ui.getShell() : null;
            // A disposed shell cannot parent a new one, so it is treated like no shell at all.
            if (parent == null || parent.isDisposed()) {
                parent = display.getActiveShell();
            }
            Shell helper = null;
            // Without any shell on the display, a hidden helper owns the box so that the box can
            // copy its window icons a few lines further down.
            if (parent == null) {
                helper = new Shell(display);
                helper.setImages(images.toArray(new Image[0]));
                parent = helper;
            }
            try {
                // an SWT dialog rather than the native box: it shows the window icons and its buttons are ordinary widgets
                final Shell box = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
                box.setText(title);
                box.setImages(parent.getImages());
                box.setLayout(new GridLayout(2, false));
                // The mask keeps only the icon bit of the style; e.g. SWT.OK | SWT.ICON_WARNING
                // gives SWT.ICON_WARNING for getSystemImage.
                new Label(box, SWT.NONE).setImage(display.getSystemImage(style & (SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_QUESTION | SWT.ICON_WARNING)));
                final Label text = new Label(box, SWT.WRAP);
                // The detail follows after a blank line, and only when it has text.
                text.setText(detail != null && !detail.isEmpty() ? message + "\n\n" + detail : message);
                // The width hint is the text's natural width capped at 500 pixels: a 320-pixel
                // line keeps 320, while a 900-pixel line wraps at 500.
                text.setLayoutData(new GridData(Math.min(text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 500), SWT.DEFAULT));
                final Composite buttons = new Composite(box, SWT.NONE);
                buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
                buttons.setLayout(new RowLayout());
                // The OK button is always created first; the default-button line below relies on
                // it being child 0, so Enter answers OK.
                addButton(buttons, okLabel != null ? okLabel : ButtonLabels.ok(), SWT.OK, result);
                // Only confirm passes SWT.CANCEL, so only its box gets a second button.
                if ((style & SWT.CANCEL) != 0) {
                    addButton(buttons, ButtonLabels.cancel(), SWT.CANCEL, result);
                }
                box.setDefaultButton((Button) buttons.getChildren()[0]);
                box.pack();
                box.open();
                // This nested event loop blocks until a button, or the window trim, disposes the
                // box.
                while (!box.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            }
            finally {
                // The helper is disposed even when building the box throws.
                if (helper != null) {
                    helper.dispose();
                }
            }
        };
        if (display.getThread() == Thread.currentThread()) {
            open.run();
        }
        else {
            // syncExec waits for the runnable, so result[0] is set before it is returned.
            display.syncExec(open);
        }
        return result[0];
    }

    /**
     * The listener records the button's answer and then disposes the box's shell, which ends the
     * event loop in open.
     */
    private static void addButton(@NotNull Composite buttons, @NotNull String label, int answer, int[] result) {
        final Button button = new Button(buttons, SWT.PUSH);
        button.setText(label);
        button.addListener(SWT.Selection, e -> {
            result[0] = answer;
            buttons.getShell().dispose();
        });
    }
}
