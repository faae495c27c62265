/*
 * Combines two limit policies so that loading stops as soon as either one says so.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Reached when either policy is: {@code cap} bounds what {@code policy} may load. */
public final class LimitCombiner implements LimitPolicy {
    @NotNull
    private final LimitPolicy cap;
    @NotNull
    private final LimitPolicy policy;

    public LimitCombiner(@NotNull LimitPolicy cap, @NotNull LimitPolicy policy) {
        this.cap = cap;
        this.policy = policy;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId commitId, int index) {
        // Both policies are asked before the results are combined, with no short-circuit, so a
        // policy that remembers what it was shown still sees every commit.
        boolean capReached = cap.isLimitReached(commitId, index);
        boolean policyReached = policy.isLimitReached(commitId, index);
        return capReached || policyReached;
    }
}
