/*
 * Wraps a branch in a new BranchTarget on each call, without caching.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Makes {@link BranchTarget}s. */
final class BranchTargets {
    private BranchTargets() {
    }

    @NotNull
    static BranchTarget of(@NotNull BranchName branch) {
        return new BranchTarget(branch);
    }
}
