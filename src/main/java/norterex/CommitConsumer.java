/*
 * Callback that receives one commit id; in the shown callers, returning true goes on and false
 * stops after an error.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitConsumer {
    boolean consume(@NotNull CommitId commitId);
}
