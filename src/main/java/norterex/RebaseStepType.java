package norterex;

/**
 * The kind of step an interactive rebase stopped at: a conflict while picking, a commit to modify ("edit"),
 * or a commit to split (stopped and reset, its changes in the working tree).
 */
public enum RebaseStepType {
    pick,
    edit,
    split
}
