package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides when a log has loaded enough commits. It is asked for each commit in the order the commits are loaded
 * ({@code index}: how many were loaded before); implementations may remember what they were shown.
 */
public interface LimitPolicy {
    LimitPolicy UNLIMITED = (commitId, index) -> false;

    boolean isLimitReached(@NotNull CommitId commitId, int index);
}
