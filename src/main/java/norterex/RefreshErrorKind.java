package norterex;

/** What a failing refresh points to. */
public enum RefreshErrorKind {
    /** The git executable could not be run (missing, wrong version): its location should be configured. */
    EXECUTABLE,
    /** The repository itself could not be read. */
    REPOSITORY
}
