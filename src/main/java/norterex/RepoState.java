package norterex;

import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;

/** The state a repository is in: ready for work, or in the middle of an operation. */
public enum RepoState {
    /** Ready, with a working tree. */
    READY,
    /** A bare repository: nothing can be going on in a working tree. */
    IDLE,
    /** Still being cloned. */
    CLONING,
    MERGING,
    REBASING,
    APPLYING,
    CHERRY_PICKING,
    REVERTING,
    BISECTING;

    @NotNull
    public static RepoState of(@NotNull RepositoryState state) {
        switch (state) {
            case BARE:
                return IDLE;
            case MERGING:
            case MERGING_RESOLVED:
                return MERGING;
            case REBASING:
            case REBASING_REBASING:
            case REBASING_MERGE:
            case REBASING_INTERACTIVE:
                return REBASING;
            case APPLY:
                return APPLYING;
            case CHERRY_PICKING:
            case CHERRY_PICKING_RESOLVED:
                return CHERRY_PICKING;
            case REVERTING:
            case REVERTING_RESOLVED:
                return REVERTING;
            case BISECTING:
                return BISECTING;
            default:
                return READY;
        }
    }
}
