package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The last ref snapshot taken of each repository (all refs, or local branches only), shared by the views. */
public final class RefCache {
    private final Map<List<Object>, RefSnapshot> snapshots = new HashMap<>();

    @Nullable
    public synchronized RefSnapshot getSnapshot(@NotNull RepoKey repo, boolean localOnly) {
        return snapshots.get(List.of(repo.getPath(), localOnly));
    }

    public synchronized void put(@NotNull RepoKey repo, boolean localOnly, @NotNull RefSnapshot snapshot) {
        snapshots.put(List.of(repo.getPath(), localOnly), snapshot);
    }

    /** Forgets the snapshots of a repository whose refs have changed. */
    public synchronized void invalidate(@NotNull RepoKey repo) {
        snapshots.keySet().removeIf(key -> key.get(0).equals(repo.getPath()));
    }
}
