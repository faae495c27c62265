package norterex;

/** How the Log looks up the commits to show: with or without an active filter. */
public final class LookupOptions {
    private final boolean filtered;

    public LookupOptions(boolean filtered) {
        this.filtered = filtered;
    }

    public boolean isFiltered() {
        return filtered;
    }
}
