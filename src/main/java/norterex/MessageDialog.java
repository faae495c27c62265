/*
 * Keeps a kind and the arguments for MessageBox. The create and show factories only build the
 * dialog; nothing appears until open or show is called. open calls the MessageBox method matching
 * the kind. That call returns only after the box is closed, so the callback runs afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An information, warning or error message, shown when it is opened; the callback learns when it was closed.
 */
public final class MessageDialog {

    /**
     * Picks which MessageBox method open calls, and with it the icon.
     */
    private enum Kind { INFO, WARNING, ERROR }

    private final Kind kind;
    private final String key;
    private final String title;
    private final String message;
    @Nullable
    private final String detail;
    private final boolean dangerous;
    @Nullable
    private final UiContext ui;

    private MessageDialog(Kind kind, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        this.kind = kind;
        this.key = key;
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.dangerous = dangerous;
        this.ui = ui;
    }

    @NotNull
    public static MessageDialog createInfo(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        return new MessageDialog(Kind.INFO, key, title, message, detail, dangerous, ui);
    }

    @NotNull
    public static MessageDialog createWarning(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        return new MessageDialog(Kind.WARNING, key, title, message, detail, dangerous, ui);
    }

    @NotNull
    public static MessageDialog showInfo(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        return createInfo(key, title, message, detail, dangerous, ui);
    }

    @NotNull
    public static MessageDialog showError(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @Nullable UiContext ui) {
        return new MessageDialog(Kind.ERROR, key, title, message, detail, dangerous, ui);
    }

    /** Shows the message (modal) and then tells the callback; the only button has index 0. */
    public void open(@NotNull DialogCallback callback) {
        switch (kind) {
            case INFO:
                MessageBox.showInfo(key, title, message, detail, dangerous, ui);
                break;
            case WARNING:
                MessageBox.showWarning(key, title, message, detail, dangerous, ui);
                break;
            // Only ERROR reaches here, as INFO and WARNING break above.
            default:
                MessageBox.showError(key, title, message, detail, dangerous, ui);
        }
        // The index is 0 however the box was closed, since MessageBox's info, warning and error
        // methods return no answer.
        callback.onResult(0);
    }

    /**
     * Same as open.
     */
    public void show(@NotNull DialogCallback callback) {
        open(callback);
    }
}
