package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** What a search in the Log's commits found: the nodes to show, a label naming the search, and the commits walked with their refs. */
public final class WalkResult {
    private final @NotNull List results;
    private final @NotNull String label;
    private final @NotNull Map commits;

    public WalkResult(@NotNull List results, @NotNull String label, @NotNull Map commits) {
        this.results = Collections.unmodifiableList(results);
        this.label = label;
        this.commits = Collections.unmodifiableMap(commits);
    }

    public @NotNull List getResults() {
        return results;
    }

    public @NotNull String getLabel() {
        return label;
    }

    /** The commits walked, in order, each with its refs. */
    public @NotNull Map getCommits() {
        return commits;
    }
}
