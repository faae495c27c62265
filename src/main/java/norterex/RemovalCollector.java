package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the selected files that are marked for removal in the index while still in the working tree: git can
 * commit them only together with all staged changes.
 */
final class RemovalCollector {

    final CommitAction owner;
    boolean foundMarkedForRemoval;
    private final List<SelectionNode> files = new ArrayList<>();

    RemovalCollector(@NotNull CommitAction owner) {
        this.owner = owner;
    }

    void add(@NotNull SelectionNode file) {
        files.add(file);
        foundMarkedForRemoval = true;
    }

    @NotNull
    List<SelectionNode> getFiles() {
        return Collections.unmodifiableList(files);
    }
}
