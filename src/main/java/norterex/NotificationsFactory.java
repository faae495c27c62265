/*
 * Menu entry that lists the notices the service has shown. create takes the newest-first history
 * when it is called and returns no runnable while that history is empty. The runnable shows a
 * dialog with one "severity: title" line per notice and passes the chosen notice back to the
 * service's show, which shows it again and moves it to the newest place.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Notifications: the list of the notices the window has shown; the chosen one shows again
public final class NotificationsFactory implements ActionFactory {

    private final NotificationService notifications;
    private final RepoEnvironment environment;

    public NotificationsFactory(@NotNull NotificationService notifications, @NotNull RepoEnvironment environment) {
        this.notifications = notifications;
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Notifications...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final List<Notice> notices = notifications.getShown();
        if (notices.isEmpty()) {
            return null;
        }
        return () -> {
            final List<String> labels = new ArrayList<>();
            for (Notice notice : notices) {
                // Labels are built in the order of notices, so the dialog's index maps straight
                // back into that list.
                labels.add(notice.getSeverity() + ": " + notice.getTitle());
            }
            final int index = new ItemListDialog("dgNotifications", "Notifications", "The notifications shown in this window, newest first:", labels, null,
                                                 "Show", environment.getUiContext()).choose();
            // A negative index means nothing was chosen, and nothing is shown.
            if (index >= 0) {
                notifications.show(notices.get(index));
            }
        };
    }
}
