/*
 * Callback given a commit and the graph view, answering with a boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
    boolean process(@NotNull Commit2 nextRef, @NotNull CommitNetView net);
}
