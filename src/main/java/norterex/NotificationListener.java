/*
 * Callback that Notification.show wires to the center's close hook; it receives the notification
 * itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NotificationListener {
    void notificationClosed(@NotNull Notification notification);
}
