/*
 * An immutable pair of a working-tree path and the depth it is scanned to, with value equality so
 * it can serve as a map or set key.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** A path of a working tree with how deep it is scanned. */
public final class RangeEntry {
    private final @NotNull Range range;
    private final @NotNull TreeNode depth;

    public RangeEntry(@NotNull Range range, @NotNull TreeNode depth) {
        this.range = range;
        this.depth = depth;
    }

    public @NotNull Range getRange() {
        return range;
    }

    public @NotNull TreeNode getDepth() {
        return depth;
    }

    @Override
    public boolean equals(Object o) {
        // Depth is compared with ==, so two entries are equal only when they share the same depth
        // instance, not merely an equal one.
        return o instanceof RangeEntry && range.equals(((RangeEntry)o).range) && depth == ((RangeEntry)o).depth;
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, depth);
    }

    @Override
    public String toString() {
        return range + ":" + depth;
    }
}
