package norterex;

import org.jetbrains.annotations.NotNull;

public interface HistoryRewriter {
  boolean isKnown(@NotNull CommitId commit);

  /**
   * Merges multiple commit records into one.
   * @param node  destination node
   * @param commit  commits to merge, the first one stays visible
   * @return visible commit id
   */
  CommitId[] collapse(@NotNull GraphNode2 node, @NotNull CommitId[] commit);

  void process(@NotNull GraphNode2 node);
}
