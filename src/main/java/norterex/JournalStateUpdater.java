/*
 * Refreshes journal pages for repositories whose status is NORMAL. For each page, refreshState
 * opens the store and compares the graph head with the key's head. It then compares the head and
 * the stamp of the phaseroots store file with those recorded in the page. The page is reloaded
 * only when one of them changed. The casting overrides require keys to be RepoKeyInfo and scopes
 * to be RepoEvent.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final class JournalStateUpdater
extends ProjectStateUpdater {
    private final JournalStateCache cache2;
    private final StoreProvider storeProvider;

    public JournalStateUpdater(@NotNull ProjectSource projectSource, @NotNull JournalStateCache journalStateCache, @NotNull StoreProvider storeProvider) {
        super(journalStateCache, projectSource);
        this.cache2 = journalStateCache;
        this.storeProvider = storeProvider;
    }

    protected boolean isEligible(RepoKeyInfo repoKeyInfo, RepoEvent repoEvent) {
        return repoKeyInfo.getStatus() == RepoStatus.NORMAL;
    }

    @Override
    protected JournalState createState() {
        return new JournalState();
    }

    protected boolean refreshState(RepoKeyInfo repoKeyInfo, JournalState journalState, CancelFlag cancelFlag) {
        List paths = new ArrayList();
        // The store is closed in the finally block on every path, including the early returns.
        RepoStore repoStore = this.storeProvider.openStore(new RepoKey(repoKeyInfo.getPath()));
        try {
            CommitId commitId;
            long storeStamp;
            RepoGraph repoGraph = repoStore.getGraph();
            JournalEntry journalEntry = null;
            if (repoGraph.hasHead()) {
                commitId = repoGraph.getHeadRef();
                if (!Objects.equals(commitId, repoKeyInfo.getHeadRef())) {
                    // The graph head differs from the head in the key info, so the page is left
                    // untouched and no change is reported.
                    return false;
                }
                CommitId previousHeadRef = journalState.getHeadRef();
                long previousStamp = journalState.getStoreStamp();
                storeStamp = PathUtils.stampOf(RepoGraph.storeDir(repoKeyInfo.getPath()).resolve("store/phaseroots"));
                // Example: the head is the same as before and the stamp is 100 both times, so
                // nothing is done. A stamp of 120 would trigger a reload.
                if (Objects.equals(commitId, previousHeadRef) && storeStamp == previousStamp) {
                    return false;
                }
                paths.addAll(EntryCollector.of(repoGraph).getEntries());
                journalEntry = repoGraph.getJournalEntry();
            } else {
                commitId = null;
                // With no head, the page is cleared to empty paths, a null entry and stamp 0, and
                // true is returned every time.
                storeStamp = 0L;
            }
            // Page holders are shared with the cache's live map, so the three fields are written
            // under the cache lock that readers of getPathsFor also take.
            synchronized (this.cache2) {
                journalState.setPaths(paths, journalEntry);
                journalState.setHeadRef(commitId);
                journalState.setStoreStamp(storeStamp);
            }
            return true;
        } finally {
            repoStore.close();
        }
    }

    @Override
    protected boolean isEligible(RepoKey repoKey, RepoScope repoScope) {
        return isEligible((RepoKeyInfo) repoKey, (RepoEvent) repoScope);
    }

    @Override
    protected boolean refreshState(RepoKey repoKey, StateHolder stateHolder, CancelFlag cancelFlag) {
        return refreshState((RepoKeyInfo) repoKey, (JournalState) stateHolder, cancelFlag);
    }
}
