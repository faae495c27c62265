package norterex;

/** What a node of the working tree view stands for. */
public enum NodeKind {
    FILE,
    DIRECTORY,
    /** A submodule that is checked out at its registered commit. */
    SUBMODULE,
    /** A submodule checked out at another commit than registered. */
    SUBMODULE_MODIFIED,
    /** A submodule that is not registered yet. */
    SUBMODULE_NEW,
    /** A registered submodule that is not checked out. */
    SUBMODULE_MISSING
}
