package norterex;

/** What a selected item of the Log or the Files view stands for. */
public enum ItemKind {
    COMMIT,
    WORKING_TREE
}
