package norterex;

/** Whether renames among the working-tree changes are detected. */
public enum RenameMode {
    off,
    on
}
