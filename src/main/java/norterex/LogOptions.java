package norterex;

/**
 * Options of the Log window that decide what may be dragged.
 */
public interface LogOptions {

    /** Whether remote branches may be dragged (e.g. to merge or rebase onto them). */
    boolean isRemoteBranchDragEnabled();
}
