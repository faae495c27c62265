/*
 * Wraps another Notifications area: show and hide first update two insertion-ordered sets under
 * this object's lock, then forward the call to the wrapped area outside the lock. The shown set is
 * a capped history read by getShown; the open set drives the two actions that contributeActions
 * registers. Both actions work on copies of the open set, so the set may change while they loop
 * over it, for example when closing a notice leads back to hide.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the notification area of a window that remembers the notices it has shown (newest last) and which are still open
public final class NotificationService implements Notifications {

    public static final ActionId CLOSE_ALL = ActionId.of("notifications.close.all");
    public static final ActionId RUN_ACTION = ActionId.of("notifications.run.action");
    private static final int MAX_SHOWN = 50;

    private final Notifications area;
    private final Set<Notice> shown = new LinkedHashSet<>();
    private final Set<Notice> open = new LinkedHashSet<>();

    public NotificationService(@NotNull Notifications area) {
        this.area = area;
    }

    @Override
    public void show(@NotNull Notice notice) {
        synchronized (this) {
            // Removing and re-adding moves a notice shown again to the end; add alone would leave
            // it at its old place and break the newest-last order.
            shown.remove(notice);
            shown.add(notice);
            // Only the history is capped: with 51 entries the first one in iteration order, the
            // oldest, is dropped. The open set has no cap.
            if (shown.size() > MAX_SHOWN) {
                shown.remove(shown.iterator().next());
            }
            open.add(notice);
        }
        // Forwarded after the lock is released, so the wrapped area's work never runs while
        // holding this object's lock.
        area.show(notice);
    }

    @Override
    public void hide(@NotNull Notice notice, int reason) {
        synchronized (this) {
            open.remove(notice);
        }
        area.hide(notice, reason);
    }

    // the notices shown so far, newest first
    @NotNull
    public synchronized List<Notice> getShown() {
        final List<Notice> result = new ArrayList<>(shown);
        // The set keeps newest last; reversing gives the newest-first order the list dialog shows.
        java.util.Collections.reverse(result);
        return result;
    }

    @NotNull
    private synchronized List<Notice> getOpen() {
        return new ArrayList<>(open);
    }

    // the button of the newest open notice that has one
    @Nullable
    private NoticeAction getOpenAction() {
        final List<Notice> notices = getOpen();
        // Walks the open set from its end. A notice shown again while still open keeps its earlier
        // place there, because add does not move an element already present.
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).getAction() != null) {
                return notices.get(i).getAction();
            }
        }
        return null;
    }

    // registers the actions on the open notices: close them all, run the button of the newest
    public void contributeActions(@NotNull BiConsumer<ActionId, ActionBase> register) {
        register.accept(CLOSE_ALL, new ActionBase("Close All Notifications") {
            @Override
            protected boolean isEnabledNow() {
                return !getOpen().isEmpty();
            }

            @Override
            protected void perform() {
                // Loops over a copy, so each onClose may remove notices from the open set without
                // disturbing the loop.
                for (Notice notice : getOpen()) {
                    notice.onClose();
                }
            }
        });
        register.accept(RUN_ACTION, new ActionBase("Run Notification Action") {
            @Override
            public void updateState() {
                final NoticeAction action = getOpenAction();
                // The label follows the newest open notice's button and falls back to the generic
                // text when no open notice has one.
                setText(action != null ? action.getLabel() : "Run Notification Action");
                super.updateState();
            }

            @Override
            protected boolean isEnabledNow() {
                return getOpenAction() != null;
            }

            @Override
            protected void perform() {
                final NoticeAction action = getOpenAction();
                if (action != null) {
                    action.run();
                }
            }
        });
    }
}
