package norterex;

/** How a selection in the Log is made: replacing the current one, or adding to it. */
public enum SelectionMode {
    SET,
    ADD
}
