/*
 * Scans commits in load order and latches found once the focused commit's id passes by, so every
 * later call returns true as well. With no commit focus, the limit counts as reached at once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Reached once the commit the filter focuses (if any) is loaded. */
public final class MinDepthLimit implements LimitPolicy {
    @NotNull
    private final LogFilter filter;
    private boolean found;

    public MinDepthLimit(@NotNull LogFilter filter) {
        this.filter = filter;
    }

    @Override
    public synchronized boolean isLimitReached(@NotNull CommitId commitId, int index) {
        Branch focus = filter.getFocus();
        if (!(focus instanceof CommitBranch)) {
            return true;
        }
        found |= ((CommitBranch)focus).getCommitId().equals(commitId);
        return found;
    }
}
