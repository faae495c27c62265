/*
 * Chooses the notifier for the app frame. It returns a no-op when the display has no system tray
 * or the tray is not enabled, a task-bar notifier on task-bar platforms when an item exists, and a
 * TrayController-created notifier otherwise. It also decides whether the app exits when its last
 * window closes.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

import java.util.Set;

import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.eclipse.swt.widgets.Tray;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrayFactory {
    /**
     * The property is read once when the class loads; create uses that stored value from then on.
     */
    private static final boolean trayEnabled = new @QPropDescB(key = "systemtray.enabled", def = false, desc = "Set to `true` to show the system tray icon. The system tray might not be available on certain platforms.\n\nOn Linux, the system tray icon might cause problems with Unity desktops.") SystemTrayProp().getValue();

    @NotNull
    public static TrayNotifier create(final AppFrame appFrame, final Set set, @Nullable final Set set2, @NotNull final TrayOwner trayOwner) {
        // create uses the stored property, while createIfEnabled lets a caller pass the flag
        // directly.
        return createIfEnabled(appFrame, set, set2, trayOwner, TrayFactory.trayEnabled);
    }

    @NotNull
    public static TrayNotifier createIfEnabled(final AppFrame appFrame, final Set set, @Nullable final Set set2, @NotNull final TrayOwner trayOwner, final boolean enabled) {
        final Tray systemTray = appFrame.getDisplay().getSystemTray();
        // Checked before the flag, so a missing tray yields the no-op even when enabled is true.
        if (systemTray == null) {
            return createNoOp();
        }
        if (!enabled) {
            return createNoOp();
        }
        if (Platform.usesTaskBar()) {
            // On task-bar platforms the app never exits when its last window closes, even if the
            // no-op notifier ends up being returned.
            appFrame.setExitWhenLastWindowClosed(false);
            final TaskBar taskBar = ImageLoader.getTaskBar();
            if (taskBar != null) {
                // In SWT, a null shell asks for the application-wide task item.
                final TaskItem item = taskBar.getItem(null);
                if (item != null) {
                    return new TaskBarNotifier(item);
                }
            }
            return createNoOp();
        }
        final TrayNotifier notifier = TrayController.create(set, set2, trayOwner, systemTray);
        // On tray platforms, exit-on-last-window follows the exitWhenLastWindowsClosed setting,
        // which defaults to false.
        appFrame.setExitWhenLastWindowClosed(Settings.getBoolean("exitWhenLastWindowsClosed", false));
        return notifier;
    }

    @NotNull
    private static TrayNotifier createNoOp() {
        return new NullTrayNotifier();
    }
}
