package norterex;

/** The Branches sidebar's option to show the tracked remote branches together with local branches. */
public final class TrackedRemoteOption {
    private volatile boolean enabled;

    public TrackedRemoteOption(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
