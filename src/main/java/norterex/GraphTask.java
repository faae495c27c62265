/*
 * Work run against a commit graph view, returning any object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GraphTask {
    Object run(@NotNull CommitNetView net);
}
