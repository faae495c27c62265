package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the pull (merge) requests a refresh has read for a session; called on the UI thread.
 */
public interface Options {
    /**
     * @param pullRequests the requests read so far, or null if none could be read
     * @param complete     whether the listing is complete
     * @param message      an error message, or null
     */
    void setPullRequests(@NotNull ApiSession session, @Nullable Collection pullRequests, boolean complete, @Nullable String message);

    /** @param comments the {@link Comment}s of the pull requests, bound to their head commits */
    default void setComments(@NotNull ApiSession session, @NotNull Collection comments) {
    }
}
