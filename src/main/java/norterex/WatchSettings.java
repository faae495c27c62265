package norterex;

/** How far a {@link RepoWatch} scans a repository: the most entries it counts before it records the scan as incomplete. */
public final class WatchSettings {
    private final int maxEntries;

    public WatchSettings(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public int getMaxEntries() {
        return maxEntries;
    }
}
