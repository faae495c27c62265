package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Paths of a working tree with how deep each is scanned ({@link TreeNode#FULL}, {@link TreeNode#SHALLOW}, ...). */
public final class ScanScope {
    private final @NotNull Map<Range, TreeNode> depths = new LinkedHashMap<>();

    public ScanScope() {
    }

    /** The paths ({@link Range}s, scanned in full, or {@link RangeEntry}s with their depth). */
    public static @NotNull ScanScope of(@NotNull Collection ranges) {
        ScanScope scope = new ScanScope();
        for (Object range : ranges) {
            if (range instanceof RangeEntry) {
                scope.setDepth(((RangeEntry)range).getRange(), ((RangeEntry)range).getDepth());
            }
            else {
                scope.setDepth((Range)range, TreeNode.FULL);
            }
        }
        return scope;
    }

    public static @NotNull ScanScope expand(@NotNull Collection entries) {
        return of(entries);
    }

    /** The same scope with each path replaced by its parent directory, scanned in full (fewer, larger ranges). */
    public static @NotNull ScanScope toParents(@NotNull ScanScope scope) {
        ScanScope parents = new ScanScope();
        for (Range path : scope.getPaths()) {
            Range parent = path.isRoot() ? path : path.getParent();
            parents.setDepth(parent, TreeNode.FULL);
        }
        return parents;
    }

    public static int countEntries(@NotNull ScanScope scope) {
        return scope.size();
    }

    public static boolean isFullDepth(@NotNull TreeNode depth) {
        return depth == TreeNode.FULL;
    }

    public @NotNull TreeNode getRootDepth() {
        return getDepth(Range.ROOT);
    }

    public @NotNull List<RangeEntry> getEntries() {
        List<RangeEntry> entries = new ArrayList<>();
        for (Map.Entry<Range, TreeNode> entry : depths.entrySet()) {
            entries.add(new RangeEntry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    public static @NotNull ScanScope of(@NotNull Range range, @NotNull TreeNode depth) {
        ScanScope scope = new ScanScope();
        scope.setDepth(range, depth);
        return scope;
    }

    /** The paths (repository-relative {@link Range}s below {@code base}), each with everything below it. */
    public static @NotNull ScanScope forPath(@NotNull Range base, @NotNull Collection paths) {
        ScanScope scope = new ScanScope();
        for (Object path : paths) {
            scope.setDepth(Range.concat(base, (Range)path), TreeNode.FULL);
        }
        return scope;
    }

    public void setDepth(@NotNull Range range, @NotNull TreeNode depth) {
        depths.put(range, depth);
    }

    /** The depth given for exactly this path, {@code null} if none. */
    public @Nullable TreeNode get(@NotNull Range range) {
        return depths.get(range);
    }

    /** How deep the path is scanned: its own depth, FULL below a FULL ancestor, else NONE. */
    public @NotNull TreeNode getDepth(@NotNull Range range) {
        TreeNode depth = depths.get(range);
        if (depth != null) {
            return depth;
        }
        for (Range parent = range.isRoot() ? null : range.getParent(); parent != null; parent = parent.isRoot() ? null : parent.getParent()) {
            if (depths.get(parent) == TreeNode.FULL) {
                return TreeNode.FULL;
            }
        }
        return TreeNode.NONE;
    }

    public @NotNull TreeNode getKind(@NotNull Range range) {
        return getDepth(range);
    }

    public @NotNull Set<Range> getPaths() {
        return depths.keySet();
    }

    public boolean isEmpty() {
        return depths.isEmpty();
    }

    public int size() {
        return depths.size();
    }

    @Override
    public String toString() {
        return depths.toString();
    }
}
