/*
 * TrayNotifier used when no tray or task-bar item is available; both methods ignore their
 * arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NullTrayNotifier implements TrayNotifier {
    @Override
    public void setTooltip(final String toolTipText) {
    }

    @Override
    public void setClickAction(@NotNull final Runnable runnable) {
    }
}
