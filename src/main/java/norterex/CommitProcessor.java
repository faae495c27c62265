/*
 * Callback given one commit and the graph view; TopologicalQueue both implements it and wraps
 * another instance of it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitProcessor {
    boolean process(@NotNull Commit2 commit2, @NotNull CommitNetView net);
}
