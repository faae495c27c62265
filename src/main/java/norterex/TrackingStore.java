package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The background poll states of the repositories, by root. */
public final class TrackingStore {
    private final Map<Path, RepoPollState> states = new HashMap<>();

    /** The state of the repository; a new one is made when {@code create} is set, else null if there is none. */
    @Nullable
    public synchronized RepoPollState getState(@NotNull Path root, boolean create) {
        RepoPollState state = states.get(root);
        if (state == null && create) {
            state = new RepoPollState();
            states.put(root, state);
        }
        return state;
    }

    /** Records that the repository is up to date with its remotes now (fetched, or nothing to fetch). */
    public void clear(@NotNull Path root) {
        RepoPollState state = getState(root, true);
        state.fetched(System.currentTimeMillis());
    }

    public void setFetching(@NotNull Path root, boolean fetching) {
        getState(root, true).setFetching(fetching);
    }

    /** Ends a poll of the repository ({@link Synchronizer} takes the lock). */
    public void releaseLock(@NotNull Path root) {
        getState(root, true).setLocked(false);
    }
}
