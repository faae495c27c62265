/*
 * Wraps a ViewSettings and passes each typed get and set straight through to it. restore first
 * puts a shell at the bounds saved under the window.* keys. It then registers a close listener
 * that saves the bounds again, and finally refreshes the tabs.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the application's settings (start-up choices, dialog sizes, ...), persisted like the view settings
public final class SettingsStore {

    private final ViewSettings values;

    public SettingsStore(@NotNull ViewSettings values) {
        this.values = values;
    }

    @NotNull
    public ViewSettings getValues() {
        return values;
    }

    /**
     * A key counts as set only while its string value is not null, whatever its type.
     */
    public boolean isSet(@NotNull String key) {
        return values.getString(key, null) != null;
    }

    public boolean getBoolean(@NotNull String key, boolean def) {
        return values.getBoolean(key, def);
    }

    public void setBoolean(@NotNull String key, boolean value) {
        values.setBoolean(key, value);
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String def) {
        return values.getString(key, def);
    }

    public void setString(@NotNull String key, @Nullable String value) {
        values.setString(key, value);
    }

    public int getInt(@NotNull String key, int def) {
        return values.getInt(key, def);
    }

    public void setInt(@NotNull String key, int value) {
        values.setInt(key, value);
    }

    // puts a page window where it was when last closed and keeps its bounds when it closes; the tabs read their settings again
    public void restore(@NotNull ToolbarModel model, @NotNull TabHolder tabs, @NotNull Shell shell) {
        final int width = getInt("window.width", 0);
        final int height = getInt("window.height", 0);
        // Both sizes default to 0, so with no saved bounds the shell keeps the size it already
        // has; x and y are only used together with a saved size.
        if (width > 0 && height > 0) {
            shell.setBounds(getInt("window.x", 0), getInt("window.y", 0), width, height);
        }
        // Runs on each close event and saves the bounds of that moment for the next restore; each
        // call of restore adds one more such listener.
        shell.addListener(SWT.Close, e -> {
            final Rectangle bounds = shell.getBounds();
            setInt("window.x", bounds.x);
            setInt("window.y", bounds.y);
            setInt("window.width", bounds.width);
            setInt("window.height", bounds.height);
        });
        tabs.refresh();
    }
}
