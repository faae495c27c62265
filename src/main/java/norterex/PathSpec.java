/*
 * Holds a Range and a TreeNode depth as a value with equality and hashing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A part of a repository to refresh: a path and how deep below it. */
public final class PathSpec {
    private final Range range;
    private final TreeNode depth;

    public PathSpec(@NotNull Range range, @NotNull TreeNode depth) {
        this.range = range;
        this.depth = depth;
    }

    @NotNull
    public Range getRange() {
        return range;
    }

    @NotNull
    public TreeNode getDepth() {
        return depth;
    }

    @Override
    public boolean equals(Object o) {
        // Depth is compared by identity, so two specs are equal only if their ranges are equal and
        // they hold the same depth object. hashCode mixes both parts to match.
        return o instanceof PathSpec && ((PathSpec) o).range.equals(range) && ((PathSpec) o).depth == depth;
    }

    @Override
    public int hashCode() {
        return range.hashCode() * 31 + depth.hashCode();
    }

    @Override
    public String toString() {
        return range + " (" + depth + ")";
    }
}
