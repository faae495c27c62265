package norterex;

/** What a Log selection does to the branch it is made on: select its tip, or keep following the branch as it moves. */
public enum RefUpdateMode {
    SET,
    FOLLOW
}
