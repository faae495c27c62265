package norterex;

import org.jetbrains.annotations.NotNull;

/** Reached when {@code limit} is reached, but not before all commits of {@code match} are loaded. */
public final class SetLimit implements LimitPolicy {
    @NotNull
    private final SetMatch match;
    @NotNull
    private final LimitPolicy limit;

    public SetLimit(@NotNull SetMatch match, @NotNull LimitPolicy limit) {
        this.match = match;
        this.limit = limit;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId commitId, int index) {
        boolean allLoaded = match.matchAll(commitId);
        return limit.isLimitReached(commitId, index) && allLoaded;
    }
}
