package norterex;

/** Whether a side of the diff can be edited by taking blocks from the other side. */
public enum EditMode {
    NONE,
    BLOCKS
}
