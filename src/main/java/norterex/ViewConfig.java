package norterex;

import org.jetbrains.annotations.NotNull;

/** What a repository view needs from its window: settings, repository access, where its results go, notifications. */
public final class ViewConfig {
    private final SettingsStore store;
    private final ClientEnvironmentProvider refSource;
    private final RefCallback flags;
    private final Notifications notifications;

    public ViewConfig(@NotNull SettingsStore store, @NotNull ClientEnvironmentProvider refSource, @NotNull RefCallback flags, @NotNull Notifications notifications) {
        this.store = store;
        this.refSource = refSource;
        this.flags = flags;
        this.notifications = notifications;
    }

    @NotNull
    public SettingsStore getStore() {
        return store;
    }

    /** Opens the repositories the view shows. */
    @NotNull
    public ClientEnvironmentProvider getRefSource() {
        return refSource;
    }

    /** Receives the view's refresh results. */
    @NotNull
    public RefCallback getFlags() {
        return flags;
    }

    @NotNull
    public Notifications getNotifications() {
        return notifications;
    }
}
