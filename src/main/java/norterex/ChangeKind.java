package norterex;

/** How a file changed between the two sides of a change. */
public enum ChangeKind {
    ADDED,
    MODIFIED,
    DELETED,
    UNCHANGED
}
