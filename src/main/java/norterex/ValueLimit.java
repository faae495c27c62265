/*
 * Stops commit loading after a fixed count, whichever commit is reached.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Reached once {@code limit} commits are loaded. */
public final class ValueLimit implements LimitPolicy {
    private final int limit;

    public ValueLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean isLimitReached(@NotNull CommitId commitId, int index) {
        // With a zero-based index and limit 3, index 2 gives 2 + 1 >= 3, so the third commit ends
        // the load.
        return index + 1 >= limit;
    }
}
