package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Journal of the Mercurial repositories opened in a window: {@link JournalRefreshAction} scans a repository through its
 * store, the event makes {@link JournalStateCache} recompute the unpublished commits (store/phaseroots) of each repository,
 * and {@link JournalPageWriter} writes them as pages to the {@link JournalStore}.
 */
public final class HgJournal implements RepoEvents, ProjectSource {
    private final List<RepoAdapter> listeners = new CopyOnWriteArrayList<>();
    private final Map<Path, Repo> repositories = new LinkedHashMap<>();
    private final JournalStateCache cache;
    private final JournalRefreshAction action;

    public HgJournal(@NotNull JournalStore store, @NotNull JobExecutor executor, @NotNull UiContext ui, @NotNull TaskRunner taskRunner) {
        cache = new JournalStateCache(this, this, taskRunner, HgJournal::openStore);
        new JournalPageWriter(store, cache);
        action = new JournalRefreshAction("Refresh Journal", null, HgJournal::openStore, executor, ui, taskRunner);
    }

    /** Scans the repository at {@code root} and recomputes its Journal; with {@code reportErrors} a failure is shown ("Refreshing"). */
    public void refresh(@NotNull Path root, boolean reportErrors, @Nullable CompletionCallback done) {
        action.refresh(repository(root), Collections.emptyList(), false, reportErrors, done);
    }

    /** Recomputes the Journal of every repository now, on the UI thread, as its background update does. */
    public void recompute() {
        cache.start();
    }

    /** The unpublished (draft, secret) root commits last computed for the repository, null before its first refresh. */
    @Nullable
    public List getEntries(@NotNull Path root) {
        return cache.getPathsFor(new RepoKey(root));
    }

    @NotNull
    synchronized RepoEvent repository(@NotNull Path root) {
        return repositories.computeIfAbsent(root, Repo::new);
    }

    @Override
    public void addListener(@NotNull RepoAdapter listener) {
        listeners.add(listener);
    }

    @NotNull
    @Override
    public synchronized List<RepoScope> getScopes() {
        return new ArrayList<>(repositories.values());
    }

    /** The store of the Mercurial repository at the key's path. */
    @NotNull
    static RepoStore openStore(@NotNull RepoKey key) {
        if (!RepoGraph.isRepository(key.getPath())) {
            throw new WrappedException(new GitException2(key.getPath() + " is not a Mercurial repository."));
        }
        final RepoGraph graph = new RepoGraph(key.getPath());
        return new RepoStore() {
            @NotNull
            @Override
            public RepoGraph getGraph() {
                return graph;
            }

            @Override
            public void close() {
            }
        };
    }

    /** One repository of the Journal; its key carries the status and head of its last scan. */
    private final class Repo implements RepoEvent {
        private final Path root;
        private volatile RepoKeyInfo key;

        Repo(@NotNull Path root) {
            this.root = root;
            key = new RepoKeyInfo(root, RepoStatus.NORMAL, null);
        }

        @Override
        public void scan(@NotNull StoreProvider storeProvider) {
            try (RepoStore store = storeProvider.openStore(key)) {
                final RepoGraph graph = store.getGraph();
                final CommitId head = graph.getHeadCommit(); // runs hg: fails on a broken store
                key = new RepoKeyInfo(root, RepoStatus.NORMAL, graph.hasHead() ? head : null);
            }
            catch (GitException2 | WrappedException e) {
                key = new RepoKeyInfo(root, RepoStatus.INVALID, null);
                updateAll();
                throw e instanceof WrappedException ? (WrappedException) e : new WrappedException(e);
            }
            updateAll();
        }

        @Override
        public void updateAll() {
            for (RepoAdapter listener : listeners) {
                listener.onEvent(this, false);
            }
        }

        @NotNull
        @Override
        public Collection getKeys() {
            return Collections.singleton(key);
        }

        @NotNull
        @Override
        public RepoKey getRepoKey() {
            return key;
        }

        @NotNull
        @Override
        public RepoKey getRepo() {
            return key;
        }

        @NotNull
        @Override
        public Path getPath() {
            return root;
        }

        @NotNull
        @Override
        public Path getRepositoryPath() {
            return root;
        }

        @Nullable
        @Override
        public RepoEvent getParent() {
            return null;
        }

        @NotNull
        @Override
        public Kind getKind() {
            return Kind.CHANGED;
        }

        @NotNull
        @Override
        public String getLabel() {
            return String.valueOf(root.getFileName());
        }

        @NotNull
        @Override
        public RepoEventState getSnapshot() {
            return new RepoEventState(null, key.getStatus() == RepoStatus.NORMAL ? ScanMode.FULL : ScanMode.QUICK);
        }

        @Override
        public String toString() {
            return root.toString();
        }
    }
}
