package norterex;

/** What the background poll knows about one repository: when it was last polled and fetched, and whether the poll found news. */
public final class RepoPollState {
    private long lastPollTime;
    private long lastFetchTime;
    private boolean updated;
    private boolean fetching;
    private boolean locked;

    public synchronized long getLastPollTime() {
        return lastPollTime;
    }

    public synchronized long getLastFetchTime() {
        return lastFetchTime;
    }

    /** Whether the last poll found remote changes that are not fetched yet. */
    public synchronized boolean isUpdated() {
        return updated;
    }

    public synchronized boolean isFetching() {
        return fetching;
    }

    synchronized void polled(long time, boolean updated) {
        this.lastPollTime = time;
        this.updated = updated;
    }

    synchronized void fetched(long time) {
        this.lastFetchTime = time;
        this.updated = false;
    }

    synchronized void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    synchronized void setLocked(boolean locked) {
        this.locked = locked;
    }

    synchronized boolean isLocked() {
        return locked;
    }
}
