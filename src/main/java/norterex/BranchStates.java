package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The last known ahead/behind counts of the local branches of each repository (the arrows of the Branches view). */
public final class BranchStates {
    private static final BranchStates INSTANCE = new BranchStates();

    private final Map<RepoKey, Map<BranchName, AheadBehind>> states = new HashMap<>();

    /** The application's store. */
    @NotNull
    public static BranchStates getInstance() {
        return INSTANCE;
    }

    public synchronized void put(@NotNull RepoKey repo, @NotNull Map<BranchName, AheadBehind> branchStates) {
        states.put(repo, new HashMap<>(branchStates));
    }

    /** The counts of the branches of the repository ({@link BranchName} → {@link AheadBehind}). */
    @NotNull
    public synchronized Map<BranchName, AheadBehind> get(@NotNull RepoKey repo) {
        Map<BranchName, AheadBehind> result = states.get(repo);
        return result != null ? Collections.unmodifiableMap(new HashMap<>(result)) : Collections.emptyMap();
    }

    @Nullable
    public synchronized AheadBehind get(@NotNull RepoKey repo, @NotNull BranchName branch) {
        Map<BranchName, AheadBehind> result = states.get(repo);
        return result != null ? result.get(branch) : null;
    }

    public synchronized void remove(@NotNull RepoKey repo) {
        states.remove(repo);
    }
}
