package norterex;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the working-tree model of the repository open in a window up to date: {@link #refreshAll} (Refresh) and changes of
 * files on disk go through the model manager to {@link RefreshTask2} and {@link ModelRefresher} on the refresh queue; the
 * listeners hear of each new model on the manager's flush thread. Create and call it on the UI thread.
 */
public final class RepositoryRefresh implements Refresher, Sink, AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.refresh");

    private final WorkTreeModel target;
    private final RepoModelManager manager;
    private final RepoModel model;
    private final WatchService watcher;

    public RepositoryRefresh(@NotNull Path workTree, @NotNull RepositoryPool pool, @NotNull RepoLocator locator,
                             @NotNull SharedClientEnvironmentFactory environment, @NotNull CommandSettings settings,
                             @NotNull ViewSettings viewSettings) throws IOException {
        target = new WorkTreeModel(new RepoKey(workTree), pool, locator, environment, settings);
        final WorkingTreeState state = new WorkingTreeState(viewSettings, true);
        // Settings is all static: the manager's Settings argument is unused
        manager = new RepoModelManager(state, null, new RepoRegistry(), () -> {
        }, (repo, range) -> ImageLoader.asyncExec(this::refreshAll), () -> {
        }, new RefreshQueue("Refresh " + workTree.getFileName()));
        model = new RepoModel(workTree, target);
        model.setNode(new RepoNode(model, target, state, target, environment, target, ProblemListener.DEFAULT));
        manager.registerModel(model);
        manager.setActiveModel(model);
        watcher = FileSystems.getDefault().newWatchService();
        watch(workTree);
        final Thread thread = new Thread(this::watchLoop, "Disk watcher " + workTree.getFileName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Told (off the UI thread) each time the model has been refreshed. */
    public void addListener(@NotNull Listener2 listener) {
        manager.addListener(listener);
    }

    /** The repository's node, for the tasks that work on it ({@link RepoScanTask}). */
    @NotNull
    public RepoNode getNode() {
        return Check.notNull(model.getMainNode());
    }

    @Nullable
    public Commit getModel() {
        return target.getModel();
    }

    /** Scans the whole working tree again. */
    @Override
    public void refreshAll() {
        target.clearChangedPaths();
        manager.refreshAll();
    }

    /** The Refresh action's request ({@link RepoRefreshTask}): the whole working tree, or the part below {@code root}. */
    @Override
    public void refresh(@NotNull Path root, @NotNull Category category, boolean force) {
        if (root.equals(target.getPath())) {
            refreshAll();
        }
        else if (root.startsWith(target.getPath())) {
            changed(List.of(root));
        }
    }

    @Override
    public void refreshAll(@NotNull Category category, @Nullable Path except, boolean force) {
        if (!target.getPath().equals(except)) {
            refreshAll();
        }
    }

    /** Refreshes the parts of the working tree the paths lie in. */
    public void changed(@NotNull List<Path> paths) {
        target.addChangedPaths(paths);
        ImageLoader.asyncExec(() -> manager.handleEvent(target));
    }

    @Override
    public void close() throws IOException {
        watcher.close();
        manager.unregisterModel(model);
    }

    /** Watches the folder and those below it, of the git folder only itself (index, HEAD). */
    private void watch(@NotNull Path dir) throws IOException {
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path each, BasicFileAttributes attributes) throws IOException {
                each.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                              StandardWatchEventKinds.ENTRY_MODIFY);
                return ".git".equals(String.valueOf(each.getFileName())) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
            }
        });
    }

    private void watchLoop() {
        try {
            while (true) {
                WatchKey key = watcher.take();
                final List<Path> paths = new ArrayList<>();
                while (key != null) {
                    for (WatchEvent<?> event : key.pollEvents()) {
                        if (event.context() instanceof Path) {
                            final Path path = ((Path) key.watchable()).resolve((Path) event.context());
                            paths.add(path);
                            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(path)) {
                                try {
                                    watch(path);
                                }
                                catch (IOException e) { // gone again
                                    LOG.debug("Cannot watch " + path + ": " + e.getMessage());
                                }
                            }
                        }
                    }
                    key.reset();
                    key = watcher.poll(200, TimeUnit.MILLISECONDS);
                }
                paths.removeIf(path -> path.getFileName().toString().endsWith(".lock"));
                if (!paths.isEmpty()) {
                    changed(paths);
                }
            }
        }
        catch (InterruptedException | ClosedWatchServiceException e) {
            // closed
        }
    }
}
