/*
 * Template for one update run over a cache. run announces the start to listeners, then syncPaths
 * rebuilds the page set from the eligible keys of the project's scopes. Each page is then
 * refreshed through the subclass's refreshState, and the cache generation is raised when any page
 * changed. Listeners are told of the end in a finally block, so onEnd fires even when the run
 * throws.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ProjectStateUpdater
implements StateTask {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.project.state");
    private final ProjectStateCache cache;
    private final ProjectSource projectSource;

    protected abstract boolean isEligible(RepoKey repoKey, RepoScope repoScope);

    protected abstract StateHolder createState();

    protected ProjectStateUpdater(@NotNull ProjectStateCache cache, @NotNull ProjectSource projectSource) {
        this.cache = cache;
        this.projectSource = projectSource;
    }

    @Override
    public final String name() {
        return "Project State (" + this.getClass().getName() + ")";
    }

    @Override
    public final void run(@NotNull CancelFlag cancelFlag) {
        this.cache.notifyBegin();
        try {
            this.syncPaths();
            Map map = this.cache.copyPages();
            boolean cacheModified = false;
            try {
                for (Path path : (Set<Path>) map.keySet()) {
                    StateHolder currentPage = (StateHolder) Check.check(map.get(path));
                    try {
                        // The value set by syncPaths is the repository key for that path. Once one
                        // page reports a change, the flag stays true for the rest of the run.
                        cacheModified |= this.refreshState((RepoKey) currentPage.getValue(), currentPage, cancelFlag);
                    } catch (AuthException authException) {
                        // skipped silently
                    } catch (GitException2 gitException2) {
                        LOG.error(gitException2.getMessage(), gitException2);
                    }
                }
            } finally {
                if (cacheModified) {
                    // This is in a finally block, so pages changed before an exception still raise
                    // the generation.
                    this.cache.incrementGeneration();
                }
            }
        } finally {
            this.cache.notifyEnd();
        }
    }

    private void syncPaths() {
        List<RepoScope> scopes = this.projectSource.getScopes();
        ArrayList<Path> paths = new ArrayList<Path>();
        HashMap<Path, RepoKey> keysByPath = new HashMap<>();
        for (RepoScope scope : scopes) {
            for (RepoKey key : (Collection<RepoKey>) scope.getKeys()) {
                if (!this.isEligible(key, scope)) continue;
                Path path = key.getPath();
                paths.add(path);
                // If two scopes give the same path, the later key wins in the map.
                keysByPath.put(path, key);
            }
        }
        Map map = this.cache.copyPages();
        for (Path path : new ArrayList<Path>(map.keySet())) {
            boolean keep = paths.contains(path);
            if (keep) continue;
            // Pages for paths no longer eligible are removed. Example: the cache holds A and B,
            // and the scopes give B and C. A is dropped, B keeps its state, and C gets a new empty
            // state.
            map.remove(path);
        }
        for (Path path : paths) {
            StateHolder stateHolder;
            if (!map.containsKey(path)) {
                stateHolder = this.createState();
                map.put(path, stateHolder);
            } else {
                stateHolder = (StateHolder) map.get(path);
            }
            // The key is refreshed on every run, including for pages that already existed.
            stateHolder.setValue(keysByPath.get(path));
        }
        this.cache.replacePages(map);
    }

    protected abstract boolean refreshState(RepoKey repoKey, StateHolder stateHolder, CancelFlag cancelFlag) throws AuthException;

}
