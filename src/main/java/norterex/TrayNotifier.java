/*
 * Notifier interface with a click action and a tooltip; TrayFactory returns tray, task-bar or
 * no-op forms of it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TrayNotifier {
    void setClickAction(@NotNull Runnable runnable);

    void setTooltip(String tooltip);
}
