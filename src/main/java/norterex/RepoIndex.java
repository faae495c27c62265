package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The ranges of a working tree a status scan covers: each given path with everything below it. */
public final class RepoIndex {
    private final @NotNull List<Range> roots = new ArrayList<>();
    private final boolean ignoreCase;

    /** @param ranges {@link Range}s or {@link RangeEntry}s */
    public RepoIndex(@NotNull Collection ranges, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        for (Object range : ranges) {
            roots.add(normalize(range instanceof RangeEntry ? ((RangeEntry)range).getRange() : (Range)range));
        }
    }

    private @NotNull Range normalize(@NotNull Range path) {
        return ignoreCase && !path.isRoot() ? Range.of(path.getPath().toLowerCase(Locale.ROOT)) : path;
    }

    /** Whether the path is a scanned range or lies below one. */
    public boolean includes(@NotNull Range path) {
        Range key = normalize(path);
        for (Range root : roots) {
            if (root.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the path is scanned (the flag, which the callers pass either way, changes nothing for whole ranges). */
    public boolean contains(@NotNull Range path, boolean exact) {
        return includes(path);
    }

    public boolean contains(@NotNull Range path) {
        return includes(path);
    }

    /** Whether the path is scanned or, with {@code ancestors}, leads to a scanned range. */
    public boolean matches(@NotNull Range path, boolean ancestors) {
        return includes(path) || ancestors && isAncestor(path);
    }

    private boolean isAncestor(@NotNull Range path) {
        Range key = normalize(path);
        for (Range root : roots) {
            if (key.contains(root)) {
                return true;
            }
        }
        return false;
    }

    /** How a directory is walked: FULL inside a range, SHALLOW on the way to one, {@code null} if not at all. */
    public @Nullable TreeNode getNode(@NotNull Range path, boolean exact) {
        if (includes(path)) {
            return TreeNode.FULL;
        }
        return !exact && isAncestor(path) ? TreeNode.SHALLOW : null;
    }

    public boolean containsAll(@NotNull RepoIndex other) {
        for (Range root : other.roots) {
            if (!includes(root)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return roots.toString();
    }
}
