// Stands in for the svngitkit revision context of an import: the svn-remote root URL and the history index of each branch.
package norterex;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class RevisionContext {
    private final Repository2 repository;
    private final Root root;
    private final Map<String, HistoryIndex> histories = new HashMap<>();

    public RevisionContext(@NotNull Repository2 repository, @NotNull PathUtil rootUrl) {
        this.repository = repository;
        this.root = new Root(rootUrl);
    }

    @NotNull
    public Root getRoot() {
        return root;
    }

    /** The history of the branch with {@code branchId} (its ref), read once. */
    @NotNull
    @SneakyThrows
    public HistoryIndex getHistory(@NotNull String branchId) {
        HistoryIndex history = histories.get(branchId);
        if (history == null) {
            history = HistoryIndex.read(repository, branchId);
            histories.put(branchId, history);
        }
        return history;
    }

    public static final class Root {
        private final PathUtil url;

        Root(@NotNull PathUtil url) {
            this.url = url;
        }

        @NotNull
        public PathUtil getUrl() {
            return url;
        }
    }
}
