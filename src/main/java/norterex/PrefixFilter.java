package norterex;

import org.jetbrains.annotations.NotNull;

/** Reached when both policies are: the log goes on until {@code first} and {@code second} have what they need. */
public final class PrefixFilter implements LimitPolicy {
    @NotNull
    private final LimitPolicy first;
    @NotNull
    private final LimitPolicy second;

    public PrefixFilter(@NotNull LimitPolicy first, @NotNull LimitPolicy second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId commitId, int index) {
        // both are asked, so that each sees every commit
        boolean firstReached = first.isLimitReached(commitId, index);
        boolean secondReached = second.isLimitReached(commitId, index);
        return firstReached && secondReached;
    }
}
