/*
 * Shows a popup notice through a NotificationCenter and routes its link clicks. show() first asks
 * the center whether the notice's type is suppressed, then, on the SWT UI thread, has the subclass
 * fill the text through describe, optionally appends a "Don't show again" link, and keeps the
 * window the center returns. Every link click comes back through onLink, which handles the
 * suppression link itself and passes any other key to the subclass's linkActivated. close()
 * disposes the kept window.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a notice (memory, performance, ...) shown by the NotificationCenter; its text may carry links
public abstract class Notification {

    /**
     * Link key reserved for the suppression link; a subclass link using the same key would
     * suppress the type instead of reaching linkActivated.
     */
    private static final String DONT_SHOW_AGAIN = "notification.dontShowAgain";

    private final String type;
    @Nullable
    private final String categoryId;
    private final String title;
    private final Severity severity;
    @Nullable
    private final NotificationListener listener;
    private final boolean showSettings;
    private final NotificationCenter center;
    @Nullable
    private Shell window;

    protected Notification(@NotNull String type, @Nullable String categoryId, @NotNull String title, @NotNull Severity severity,
                           @Nullable NotificationListener listener, boolean showSettings, @NotNull NotificationCenter center) {
        this.type = type;
        this.categoryId = categoryId;
        this.title = title;
        this.severity = severity;
        this.listener = listener;
        this.showSettings = showSettings;
        this.center = center;
    }

    public abstract void describe(@NotNull DescriptionBuilder description);

    public abstract void linkActivated(@NotNull String key);

    @NotNull
    public String getType() {
        return type;
    }

    @Nullable
    public String getCategoryId() {
        return categoryId;
    }

    // shows the notice on the UI thread unless the user chose not to see notices of its type again
    public void show() {
        if (center.isSuppressed(type)) {
            return;
        }
        // The describing and the window creation run later on the UI thread, so show() may be
        // called from any thread and returns before the window exists.
        Display.getDefault().asyncExec(() -> {
            DescriptionBuilder text = new DescriptionBuilder();
            describe(text);
            if (showSettings) {
                text.newLines(2);
                addLink("Don't show again", DONT_SHOW_AGAIN, text);
            }
            // The last callback forwards to the listener whenever the center runs it and does
            // nothing when no listener was given.
            window = center.show(title, severity, text, this::onLink, () -> {
                if (listener != null) {
                    listener.notificationClosed(this);
                }
            });
        });
    }

    public void close() {
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    protected final void addLink(@NotNull String label, @NotNull String key, @NotNull DescriptionBuilder description) {
        description.appendLink(label, key);
    }

    private void onLink(@NotNull String key) {
        if (DONT_SHOW_AGAIN.equals(key)) {
            // Suppressing before closing makes every later show() of this type return at its first
            // check.
            center.suppress(type);
            close();
        }
        else {
            linkActivated(key);
        }
    }
}
