/*
 * A modal dialog base class. open() builds a shell under the UI context's window, lets the
 * subclass fill it, sizes and places it, and runs the event loop until the shell is disposed. It
 * then returns the code that close() stored. Calls from other threads are moved onto the UI
 * thread. A display-wide key filter lets a configured key stroke cancel the dialog. Its size can
 * be saved to and restored from ViewSettings under a key.
 */
package norterex;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a modal dialog window; open() blocks until a button closes it and returns that button's result code
public abstract class OptionPage {

    /**
     * Button result codes. show() runs its task only for OK, and CANCEL is what open() returns
     * when nothing set a result.
     */
    public static final int OK = 2;
    public static final int CANCEL = -1;

    private final int style;
    @NotNull
    private String title;
    @NotNull
    protected final UiContext uiContext;
    private final Set<WidgetStyle> removedParts = EnumSet.noneOf(WidgetStyle.class);
    private final List<Button> registeredButtons = new ArrayList<>();
    @Nullable
    private Shell shell;
    @Nullable
    private Button defaultButton;
    @Nullable
    private Image image;
    @Nullable
    private ViewSettings dialogSettings;
    @Nullable
    private String settingsKey;
    /**
     * Starts as CANCEL, so a shell closed without close() (for example by the window manager)
     * reports CANCEL.
     */
    private int result = CANCEL;
    @Nullable
    private KeyStroke cancelKey;

    protected OptionPage(int style, @NotNull String title, @NotNull UiContext uiContext) {
        this.style = style;
        this.title = title;
        this.uiContext = uiContext;
    }

    // fills the dialog's shell; the shell has a FillLayout
    protected abstract void createContents(@NotNull Shell shell);

    public int open() {
        Display display = Display.getDefault();
        // Off the UI thread, open() runs itself again through syncExec. The one-element array
        // carries the code out of the lambda, which cannot assign a local.
        if (display.getThread() != Thread.currentThread()) {
            int[] code = {CANCEL};
            display.syncExec(() -> code[0] = open());
            return code[0];
        }
        Shell parent = uiContext.getShell();
        // A usable parent makes the dialog a child of the current window; otherwise it becomes a
        // top-level shell on the display.
        shell = parent != null && !parent.isDisposed() ? new Shell(parent, style) : new Shell(display, style);
        shell.setText(title);
        if (image != null) {
            shell.setImage(image);
        }
        shell.setLayout(new FillLayout());
        // Reset on each open, so reopening an instance never returns the previous run's code.
        result = CANCEL;
        // Contents are created before the default button is applied and before placeShell, because
        // the size is computed from the children.
        createContents(shell);
        if (defaultButton != null && !defaultButton.isDisposed()) {
            shell.setDefaultButton(defaultButton);
        }
        // Placement must follow createContents, because computeSize needs the finished layout.
        placeShell(shell, parent);
        // Saves the size while the shell still exists, so the last size is recorded however the
        // dialog closes.
        shell.addListener(SWT.Dispose, event -> storeSize());
        Listener cancelFilter = event -> {
            // The filter is display-wide, so it acts only while this shell is the active one.
            // Setting doit to false consumes the key so no other widget sees it.
            if (cancelKey != null && cancelKey.matches(event) && shell != null && !shell.isDisposed() && event.display.getActiveShell() == shell) {
                event.doit = false;
                close(CANCEL);
            }
        };
        display.addFilter(SWT.KeyDown, cancelFilter);
        // Removing the filter on dispose keeps it from outliving the dialog and firing for later
        // windows.
        shell.addListener(SWT.Dispose, event -> event.display.removeFilter(SWT.KeyDown, cancelFilter));
        shell.open();
        opened();
        // The nested event loop blocks the caller until close() or the user disposes the shell.
        // Events keep flowing meanwhile.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    // opens the dialog in the given mode (the default: modal, until a button closes it)
    public int open(@NotNull OpenMode mode) {
        // The mode argument is not read; every mode behaves like open().
        return open();
    }

    // opens the dialog and tells the callback which button closed it
    public void open(@NotNull DialogCallback callback) {
        callback.onResult(open());
    }

    // the same as show(task): callers use both names
    public void open(@NotNull AbstractTask task) {
        show(task);
    }

    // opens the dialog and runs the task when the user confirms
    public void show(@NotNull AbstractTask task) {
        // Any code other than OK, including CANCEL and custom button ids, skips the task.
        if (open() == OK) {
            task.execute();
        }
    }

    /** The key stroke (e.g. the one that opened the dialog, "ctrl+shift+A") that closes the dialog again; null: none. */
    public void setCancelKey(@Nullable String keyStroke) {
        cancelKey = keyStroke != null ? KeyStroke.parse(keyStroke) : null;
    }

    /** Runs the task on the UI thread later, unless the dialog is closed by then. */
    public void schedule(@NotNull AbstractTask task) {
        // The disposal check runs when the task is dequeued, not when it is scheduled, so a dialog
        // closed in between skips it.
        Display.getDefault().asyncExec(() -> {
            if (!isDisposed()) {
                task.execute();
            }
        });
    }

    // called once the dialog is visible
    protected void opened() {
    }

    protected void buttonPressed(int buttonId) {
        // A subclass's button id becomes open()'s return value.
        close(buttonId);
    }

    public void close(int result) {
        // The result is set before dispose, so the Dispose listeners and the ending event loop
        // already see it.
        this.result = result;
        dispose();
    }

    protected void dispose() {
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    /** Whether the dialog is closed (or not opened yet). */
    public boolean isDisposed() {
        return shell == null || shell.isDisposed();
    }

    public int getResult() {
        return result;
    }

    @Nullable
    public Shell getShell() {
        return shell;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (shell != null && !shell.isDisposed()) {
            shell.setText(title);
        }
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
    }

    @Nullable
    protected Image getImage() {
        return image;
    }

    public void setDefaultButton(@Nullable Button button) {
        defaultButton = button;
        // A null button on a live shell is stored but leaves the shell's current default
        // unchanged.
        if (shell != null && !shell.isDisposed() && button != null) {
            shell.setDefaultButton(button);
        }
    }

    @Nullable
    public Button getDefaultButton() {
        return defaultButton;
    }

    protected void registerButton(@NotNull Button button) {
        registeredButtons.add(button);
        // The first registered button becomes the default unless one was set before.
        if (defaultButton == null) {
            setDefaultButton(button);
        }
    }

    // the dialog is shown without the given part
    public void setTitleStyle(@NotNull WidgetStyle part, @NotNull HeaderOption option) {
        // Only the part is recorded; isRemoved then reports it for subclasses to act on.
        removedParts.add(part);
    }

    protected boolean isRemoved(@NotNull WidgetStyle part) {
        return removedParts.contains(part);
    }

    protected void removePart(@NotNull WidgetStyle part) {
        removedParts.add(part);
    }

    public void setDialogSettings(@Nullable ViewSettings settings) {
        dialogSettings = settings;
    }

    @Nullable
    public ViewSettings getDialogSettings() {
        return dialogSettings;
    }

    // the dialog remembers its size in the store under "<key>.width" and "<key>.height"
    protected void bindSettings(@NotNull String key, @NotNull ViewSettings store) {
        settingsKey = key;
        dialogSettings = store;
    }

    private void placeShell(@NotNull Shell shell, @Nullable Shell parent) {
        // The stored size can only enlarge the preferred size. With a computed 400x300 and a
        // stored 600x250, the result is 600x300.
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (settingsKey != null && dialogSettings != null) {
            size.x = Math.max(size.x, dialogSettings.getInt(settingsKey + ".width", size.x));
            size.y = Math.max(size.y, dialogSettings.getInt(settingsKey + ".height", size.y));
        }
        Rectangle screen = (parent != null && !parent.isDisposed() ? parent.getMonitor() : shell.getDisplay().getPrimaryMonitor()).getClientArea();
        if (size.x > screen.width) {
            // When too wide, the width is clamped to the screen and the height is recomputed for
            // that width, so wrapped content gets its taller height.
            size = new Point(screen.width, shell.computeSize(screen.width, SWT.DEFAULT).y);
        }
        size.y = Math.min(size.y, screen.height);
        Rectangle around = parent != null && !parent.isDisposed() ? parent.getBounds() : screen;
        // Centres horizontally over the parent, clamped to the screen. With a parent at x=100, a
        // width of 800 and a dialog width of 400, x = 100 + 200 = 300.
        int x = Math.max(screen.x, Math.min(around.x + (around.width - size.x) / 2, screen.x + screen.width - size.x));
        // Vertically the dialog sits a third down the free space, not centred. With a parent at
        // y=0, a height of 900 and a dialog height of 300, y = 200.
        int y = Math.max(screen.y, Math.min(around.y + (around.height - size.y) / 3, screen.y + screen.height - size.y));
        shell.setBounds(x, y, size.x, size.y);
    }

    private void storeSize() {
        if (settingsKey != null && dialogSettings != null && shell != null) {
            // The actual size at dispose is saved. A smaller saved size still never shrinks the
            // next computed one.
            Point size = shell.getSize();
            dialogSettings.setInt(settingsKey + ".width", size.x);
            dialogSettings.setInt(settingsKey + ".height", size.y);
        }
    }
}
