package norterex;

/** How a table view shows its rows. */
public final class ViewOptions {
    private final boolean headerVisible;

    public ViewOptions(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }
}
