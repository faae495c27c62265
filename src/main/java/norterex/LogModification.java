package norterex;

/** A change the user can make from the Log (by menu or drag and drop), which a {@link LogModifyHook} may forbid. */
public enum LogModification {
    /**
     * Plain constants; a LogModifyHook may forbid each change separately.
     */
    CHECKOUT, RESET, MOVE_REF, MERGE, REBASE, CHERRY_PICK, MOVE_COMMIT
}
