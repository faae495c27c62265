package norterex;

/** Which contents of a file a {@link FileLocation} means. */
public enum LocationKind {
    WORKING_TREE, INDEX
}
