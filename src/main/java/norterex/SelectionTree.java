/*
 * Keeps its own copy of the selected nodes and answers questions about the file nodes among them;
 * getNodes lists directory nodes too, but getFiles, getFileCount and each has* check ignore them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The files and directories selected in the Files view.
 */
public final class SelectionTree {

    @NotNull
    private final List<SelectionNode> nodes;

    public SelectionTree(@NotNull List<SelectionNode> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    @NotNull
    public List<SelectionNode> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    /**
     * Builds a new list on each call, so getFileCount and each has* method filter the nodes again.
     */
    @NotNull
    public List<SelectionNode> getFiles() {
        List<SelectionNode> files = new ArrayList<>();
        for (SelectionNode node : nodes) {
            if (node.isFile()) {
                files.add(node);
            }
        }
        return files;
    }

    public int getFileCount() {
        return getFiles().size();
    }

    /**
     * True as soon as one file's entry type is in types; e.g. types {REMOVED} with files of null
     * and REMOVED gives true, while an empty tree gives false.
     */
    public boolean hasEntryTypes(@NotNull Set types) {
        for (SelectionNode node : getFiles()) {
            if (types.contains(node.getEntryType())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasObjectKinds(@NotNull Set kinds) {
        for (SelectionNode node : getFiles()) {
            if (kinds.contains(node.getObjectKind())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFlags(@NotNull Set flags) {
        for (SelectionNode node : getFiles()) {
            for (EntryFlag flag : node.getFlags()) {
                if (flags.contains(flag)) {
                    return true;
                }
            }
        }
        return false;
    }
}
