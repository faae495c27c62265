/*
 * Bundles the fixed inputs a status scan starts from and finds submodule entries by walking the
 * index tree.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A working tree as the status scan starts on it: its root, the environment git runs in, its config and index. */
public final class WorkTreeState {
    private final @NotNull Path root;
    private final @NotNull ExecutionEnvironment environment;
    private final @NotNull ConfigStore2 config;
    private final @NotNull IndexAccess index;

    public WorkTreeState(@NotNull Path root, @NotNull ExecutionEnvironment environment, @NotNull ConfigStore2 config, @NotNull IndexAccess index) {
        this.root = root;
        this.environment = environment;
        this.config = config;
        this.index = index;
    }

    public @NotNull Path getRoot() {
        return root;
    }

    public @NotNull ExecutionEnvironment getEnvironment() {
        return environment;
    }

    public @NotNull ConfigStore2 getConfig() {
        return config;
    }

    public @NotNull IndexAccess getIndex() {
        return index;
    }

    /** The submodule entries (gitlinks in HEAD or the index). */
    public @NotNull List<IndexTree> getSubmodules() {
        List<IndexTree> result = new ArrayList<>();
        // Depth-first from the index root, so each entry is listed before any entries beneath it.
        collectSubmodules(index.getTree(), result);
        return result;
    }

    private static void collectSubmodules(@NotNull IndexTree node, @NotNull List<IndexTree> result) {
        // Either the submodule kind or the GITLINK mode is enough; a node with both is added once,
        // and its children are still visited.
        if (node.getKind() == EntryKind.submodule || node.getMode() == PathKind.GITLINK) {
            result.add(node);
        }
        for (FileStatusEntry2 child : node.getChildren()) {
            // Every child is assumed to be an IndexTree; any other entry type throws
            // ClassCastException. Recursion depth equals the tree's depth.
            collectSubmodules((IndexTree)child, result);
        }
    }
}
