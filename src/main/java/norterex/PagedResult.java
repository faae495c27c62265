package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items of a paged listing, and whether the listing stopped at its page limit.
 */
public final class PagedResult {
    private final List items;
    private final boolean truncated;

    public PagedResult(@NotNull List items, boolean truncated) {
        this.items = items;
        this.truncated = truncated;
    }

    @NotNull
    public List getItems() {
        return this.items;
    }

    public boolean isTruncated() {
        return this.truncated;
    }

    public boolean isComplete() {
        return !this.truncated;
    }
}
