package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message shown in a window's notification area (e.g. that a repository has many refs): a title, a description
 * with links, and ways to close it for now or for good.
 */
public abstract class Notice {
    private final String id;
    private final String title;
    private final String description;
    private final Severity severity;
    @Nullable
    private final NoticeAction action;
    private final boolean periodic;
    private final Notifications notifications;
    private int count = 1;

    /**
     * @param title    what the notice is about (e.g. the repository's path)
     * @param periodic whether it may come again after being closed (not after being dismissed for good)
     */
    protected Notice(@NotNull String id, @NotNull String title, @NotNull String description, @NotNull Severity severity, @Nullable NoticeAction action,
                     boolean periodic, @NotNull Notifications notifications) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.severity = severity;
        this.action = action;
        this.periodic = periodic;
        this.notifications = notifications;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public Severity getSeverity() {
        return severity;
    }

    @Nullable
    public NoticeAction getAction() {
        return action;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    /** Counts another occurrence of what the notice reports. */
    public void increment() {
        count++;
    }

    public void describe(@NotNull DescriptionBuilder description) {
        appendSummary(description);
        appendPath(description);
        appendCount(description);
    }

    /** A link of the description was clicked. */
    public void onLink(@NotNull String key) {
        if (action != null && "action".equals(key)) {
            action.run();
        }
    }

    /** The close button was clicked. */
    public void onClose() {
        dismiss(0);
    }

    protected void dismissForever() {
        dismiss(1);
    }

    public void dismiss(int reason) {
        notifications.hide(this, reason);
    }

    protected void appendSummary(@NotNull DescriptionBuilder description) {
        description.append(this.description);
    }

    protected void appendPath(@NotNull DescriptionBuilder description) {
        description.appendBreak(1);
        description.appendEmphasized(title);
    }

    protected void appendCount(@NotNull DescriptionBuilder description) {
        if (count > 1) {
            description.appendBreak(1);
            description.append("(" + count + " times)");
        }
    }
}
