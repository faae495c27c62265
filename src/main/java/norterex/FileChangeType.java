package norterex;

/** How a file differs between the two sides shown in the Log's Files view. */
public enum FileChangeType {
    UNMODIFIED, MODIFIED, ADDED, DELETED, RENAMED, RENAMED_MODIFIED, COPIED, MODE_MODIFIED;

    /** The position when rows are sorted by their kind of change. */
    public int getOrder() {
        return ordinal();
    }
}
