/*
 * Journal-specific project state cache, which builds a journal updater for each update run and
 * answers path lookups per repository key.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class JournalStateCache
        extends ProjectStateCache {
    private final ProjectSource projectSource;
    private final StoreProvider storeProvider;

    public JournalStateCache(ProjectSource projectSource, RepoEvents repoEvents, TaskRunner taskRunner, StoreProvider storeProvider) {
        super(repoEvents, taskRunner);
        this.projectSource = projectSource;
        this.storeProvider = storeProvider;
    }

    @Override
    protected StateTask createUpdater() {
        // A new updater is made for each run. onStateChanged and start both call this.
        return new JournalStateUpdater(this.projectSource, this, this.storeProvider);
    }

    @Nullable
    public synchronized List getPathsFor(RepoKey repoKey) {
        JournalState state = (JournalState)this.getState(repoKey);
        return state != null ? state.getPaths() : null;
    }
}
