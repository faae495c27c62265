/*
 * Runs a depth-limited walk on the task runner and collects each child folder that has a .git
 * entry and passes RepoConfig.isRepository. The folders go into a list guarded by the job's own
 * lock. Once the walk ends, the completion is posted to the shell's display, or run on the worker
 * thread itself when no live shell or display is left. getFoundRepositories returns a copy, so
 * callers can read it while the walk is still adding.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Walks a repository's folder in the background for nested repositories and submodules (folders holding a `.git`
 * folder or file), then runs the completion on the UI thread of the context's shell.
 */
public final class ScanJob {
    private static final Logger LOG = LoggerFactory.getLogger("repository.scan");

    private final RepositoryRef repository;
    private final int maxDepth;
    private final TaskRunner runner;
    private final TreeSource treeSource;
    private final UiContext uiContext;
    private final List<FoundRepository> found = new ArrayList<>();

    public ScanJob(@NotNull RepositoryRef repository, int maxDepth, @NotNull TaskRunner runner,
                   @NotNull TreeSource treeSource, @NotNull UiContext uiContext) {
        this.repository = repository;
        this.maxDepth = maxDepth;
        this.runner = runner;
        this.treeSource = treeSource;
        this.uiContext = uiContext;
    }

    public void execute(@NotNull AbstractTask completion) {
        runner.execute(() -> {
            walk(repository.getRoot(), maxDepth);
            Shell shell = uiContext.getShell();
            Display display = shell != null && !shell.isDisposed() ? shell.getDisplay() : null;
            if (display != null && !display.isDisposed()) {
                display.asyncExec(completion::execute);
            } else {
                completion.execute();
            }
        });
    }

    public synchronized @NotNull List<FoundRepository> getFoundRepositories() {
        return new ArrayList<>(found);
    }

    private void walk(@NotNull Path dir, int depth) {
        // A depth of zero or less lists nothing; with maxDepth 2 the walk lists the root's
        // children and their children, and goes no deeper.
        if (depth <= 0) {
            return;
        }
        List<Path> children;
        try {
            children = treeSource.getSubdirectories(dir);
        } catch (IOException e) {
            // A folder that cannot be listed is skipped with a warning, and the rest of the walk
            // goes on.
            LOG.warn("Cannot list " + dir, e);
            return;
        }
        for (Path child : children) {
            // The cheap existence check runs first, so RepoConfig.isRepository is only asked about
            // folders with a .git entry. A match is still walked into, so repositories nested
            // below it are found too.
            if (Files.exists(child.resolve(".git")) && RepoConfig.isRepository(child, RepoLocator.create(null))) {
                add(child);
            }
            walk(child, depth - 1);
        }
    }

    private void add(@NotNull Path path) {
        try {
            // toRealPath and the last-modified lookup can throw; such a folder is logged and left
            // out of the list.
            FoundRepository repository = new FoundRepository(path, path.toRealPath(), RepoRef2.getLastModified(path));
            synchronized (this) {
                found.add(repository);
            }
        } catch (IOException e) {
            LOG.warn("Ignoring " + path, e);
        }
    }
}
