package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The one subtree (the root for a normal repository) that dragged commits come from and are applied to.
 */
public final class RangeSelection {

    @NotNull
    public final Range range;

    public RangeSelection(@NotNull Range range) {
        this.range = range;
    }
}
