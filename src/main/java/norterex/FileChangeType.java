package norterex;

/** How a file differs between the two sides shown in the Log's Files view. */
public enum FileChangeType {
    UNMODIFIED, MODIFIED, ADDED, DELETED, RENAMED, RENAMED_MODIFIED, COPIED, MODE_MODIFIED
}
