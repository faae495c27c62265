package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the Log the row of the working tree (its changes), shown above HEAD's commit. */
public interface RepoLogSource {
    /** No working tree row (e.g. for a bare repository). */
    RepoLogSource EMPTY = cancel -> null;
    RepoLogSource DEFAULT = EMPTY;

    /** The working tree row, or null when there is none to show. */
    @Nullable
    GraphNode2 createWorkingTreeNode(@NotNull CancelFlag cancel) throws GitException2;

    /** What the Log about to be loaded shows of the working tree; a source without a working-tree model shows none. */
    @NotNull
    default LogUpdate updateForNewLog(@NotNull LogSpec spec, @NotNull CancelFlag cancel) throws CancellationChecker {
        CancellationChecker.check(cancel);
        return LogUpdate.NONE;
    }
}
