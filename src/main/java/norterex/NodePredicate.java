package norterex;

import org.jetbrains.annotations.NotNull;

/** A filter of the Mercurial Log: whether a commit's node is shown. */
public interface NodePredicate {
    boolean doesMatch(@NotNull GraphNode node, @NotNull RepoGraph repoGraph, @NotNull CommitId[] parents);
}
