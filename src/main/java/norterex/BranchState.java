package norterex;

/** Where a commit stands relative to the upstream of its branch. */
public enum BranchState {
    /** Only on the local branch: not pushed yet. */
    AHEAD,
    /** Only on the upstream: not pulled yet. */
    BEHIND,
    /** On both. */
    SYNCED
}
