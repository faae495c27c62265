package norterex;

/** What a working-copy report says of a path: its revision, or that it is missing. */
public enum PathOperation {
    /**
     * SET_PATH goes with a revision; DELETE_PATH reports the path as missing.
     */
    SET_PATH, DELETE_PATH
}
