package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** A Mercurial Log graph: its nodes newest first and how complete it is. */
public final class GraphResult {
    private final RepoKey repoKey;
    private final List<GraphNode> nodes;
    private final Set<CommitId> filteredCommits;
    private final int minIndex;
    private final boolean complete;
    private final boolean filtered;
    private final boolean matchComplete;

    /**
     * @param minIndex      the lowest revision number loaded
     * @param complete      whether the whole history was loaded
     * @param filtered      whether a filter chose the nodes
     * @param matchComplete whether the filter has decided on every loaded commit
     */
    public GraphResult(@NotNull RepoKey repoKey, @NotNull List<GraphNode> nodes, @NotNull Set<CommitId> filteredCommits, int minIndex,
                       boolean complete, boolean filtered, boolean matchComplete) {
        this.repoKey = repoKey;
        this.nodes = Collections.unmodifiableList(nodes);
        this.filteredCommits = filteredCommits;
        this.minIndex = minIndex;
        this.complete = complete;
        this.filtered = filtered;
        this.matchComplete = matchComplete;
    }

    @NotNull
    public RepoKey getRepoKey() {
        return repoKey;
    }

    @NotNull
    public List<GraphNode> getNodes() {
        return nodes;
    }

    @NotNull
    public Set<CommitId> getFilteredCommits() {
        return filteredCommits;
    }

    public int getMinIndex() {
        return minIndex;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public boolean isMatchComplete() {
        return matchComplete;
    }
}
