package norterex;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names of the commits the working tree is known to match (e.g. another worktree's HEAD); a Log's working-tree
 * row is labelled with the name and, once registered, is not matched again.
 */
public final class NodeIndex {
    private final Map names;
    private final Set registered = Collections.newSetFromMap(new IdentityHashMap());

    /** @param names CommitId -> name */
    public NodeIndex(@NotNull Map names) {
        this.names = names;
    }

    /** The name of the first node that matches, paired with true; null when none does. */
    @Nullable
    public ConfirmActionPair<String, Boolean> lookup(@NotNull List nodes) {
        for (Object item : nodes) {
            GraphNode2 node = (GraphNode2)item;
            if (registered.contains(node) || node.getCommitId() == null) {
                continue;
            }
            String name = (String)names.get(node.getCommitId());
            if (name != null) {
                return new ConfirmActionPair<>(name, Boolean.TRUE);
            }
        }
        return null;
    }

    public void register(@NotNull GraphNode2 node) {
        registered.add(node);
    }
}
