package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the repositories in which a history rewrite (modify or split a commit) was started and waits
 * for the rebase to be continued or aborted; the value is the repository state the rewrite started from.
 */
public final class ConfirmationHandler {

    private final Map<RepoKey, Object> pending = new HashMap<>();

    public synchronized void put(@NotNull RepoKey repo, @NotNull Object stateKey) {
        pending.put(repo, stateKey);
    }

    @Nullable
    public synchronized Object get(@NotNull RepoKey repo) {
        return pending.get(repo);
    }

    /** The rebase was continued or aborted: forget the pending rewrite. */
    public synchronized void handle(@NotNull RepoKey repo) {
        pending.remove(repo);
    }
}
