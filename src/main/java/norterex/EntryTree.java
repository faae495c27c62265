package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories ({@link DirNode}) and entries of a working-tree model, by path below its root, which can be
 * visited directory by directory; it is read-only once frozen.
 */
public final class EntryTree {

    /** Called per directory with its node (none for a directory only known through its entries) and its direct entries. */
    public interface Visitor {
        @NotNull
        VisitResult visit(@NotNull Range path, @Nullable DirNode node, @Nullable DirNode parent,
                          @NotNull List<LocalEntry> entries, @NotNull List<Range> subdirectories, int depth);
    }

    private final @NotNull Map<Range, DirNode> nodes = new HashMap<>();
    private final @NotNull Map<Range, List<LocalEntry>> entries = new HashMap<>();
    private @NotNull Range root = Range.ROOT;
    private boolean readOnly;

    public void setRoot(@NotNull Range root) {
        checkWritable();
        this.root = root;
    }

    public void addNode(@NotNull DirNode node) {
        checkWritable();
        nodes.put(node.getWorktreePath(), node);
    }

    public void addRevision(@NotNull LocalEntry entry) {
        checkWritable();
        entries.computeIfAbsent(directoryOf(entry.getPath()), k -> new ArrayList<>()).add(entry);
    }

    public @Nullable DirNode getNode(@NotNull Range path) {
        return nodes.get(path);
    }

    /** Puts {@code replacement} in the place of {@code original}; false if the tree does not hold {@code original}. */
    public boolean replace(@NotNull LocalEntry original, @NotNull LocalEntry replacement) {
        checkWritable();
        List<LocalEntry> list = entries.get(directoryOf(original.getPath()));
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == original) {
                    list.set(i, replacement);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void freeze() {
        readOnly = true;
    }

    /** Visits {@code path} and the directories below it (those with a node or with entries below them). */
    public void visit(@NotNull Range path, @NotNull VisitOrder order, @NotNull Visitor visitor) {
        Map<Range, TreeSet<Range>> subdirectories = new HashMap<>();
        List<Range> dirs = new ArrayList<>(nodes.keySet());
        dirs.addAll(entries.keySet());
        for (Range dir : dirs) {
            for (Range child = dir, parent = dir.getParent();
                 parent != null && root.contains(parent) && !child.equals(root);
                 child = parent, parent = parent.getParent()) {
                if (!subdirectories.computeIfAbsent(parent, k -> new TreeSet<>(Comparator.comparing(Range::getPath))).add(child)) {
                    break;
                }
            }
        }
        visit(path, null, 0, order, visitor, subdirectories);
    }

    /** Hands the directories and entries below {@code path} that {@code request} includes to {@code listener}, directories first. */
    public void walk(@NotNull Range path, @NotNull ScanRequest request, @NotNull TreeEntryListener listener) {
        visit(path, VisitOrder.preOrder, (dir, node, parent, dirEntries, subdirectories, depth) -> {
            if (request.isIncluded(dir)) {
                listener.directoryScanned(dir, node);
            }
            for (LocalEntry entry : dirEntries) {
                if (request.isIncluded(entry.getPath())) {
                    listener.entryScanned(entry);
                }
            }
            return VisitResult.continu;
        });
    }

    private boolean visit(@NotNull Range dir, @Nullable DirNode parent, int depth, @NotNull VisitOrder order,
                          @NotNull Visitor visitor, @NotNull Map<Range, TreeSet<Range>> subdirectories) {
        DirNode node = nodes.get(dir);
        List<LocalEntry> dirEntries = Collections.unmodifiableList(entries.getOrDefault(dir, Collections.emptyList()));
        List<Range> children = new ArrayList<>(subdirectories.getOrDefault(dir, new TreeSet<>()));
        if (order == VisitOrder.preOrder) {
            VisitResult result = visitor.visit(dir, node, parent, dirEntries, children, depth);
            if (result == VisitResult.stop) {
                return false;
            }
            if (result == VisitResult.skipChildren) {
                return true;
            }
        }
        for (Range child : children) {
            if (!visit(child, node, depth + 1, order, visitor, subdirectories)) {
                return false;
            }
        }
        return order == VisitOrder.preOrder || visitor.visit(dir, node, parent, dirEntries, children, depth) != VisitResult.stop;
    }

    private void checkWritable() {
        Check.assertTrue(!readOnly);
    }

    private static @NotNull Range directoryOf(@NotNull Range path) {
        Range parent = path.getParent();
        return parent != null ? parent : Range.ROOT;
    }
}
