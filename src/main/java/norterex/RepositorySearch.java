/*
 * Walks the file system depth-first and passes each repository it finds to the subclass through
 * onRepositoryFound. search starts at the home directory and, on Windows, at each local non-UNC
 * drive root, with depth 3; searchFrom starts at one path with depth 10. A directory that is a
 * repository is reported together with the repositories the locator finds inside it, and it is not
 * descended into. The volatile searching and cancelled fields let other threads poll the walk and
 * stop it through cancel.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Search for repositories.
 */
public abstract class RepositorySearch {
    private static final Logger LOG = LoggerFactory.getLogger("repository.search");
 
    private final RepositoryLocator repositoryLocator;
    /**
     * Filled only in the constructor. A child path equal to an entry is neither checked nor
     * descended into, which prunes its whole subtree.
     */
    private final Set<Path> excludedPaths = new HashSet<Path>();
 
    /**
     * True while search or searchFrom runs; it is reset in finally, so an exception cannot leave
     * it set.
     */
    private volatile boolean searching;
    /**
     * Set by cancel or copied from a CancelFlag. It is cleared at the start of each search, so a
     * cancel issued before a search starts has no effect on it.
     */
    private volatile boolean cancelled;
 
    protected RepositorySearch(@NotNull RepositoryLocator repositoryLocator) {
        this.repositoryLocator = repositoryLocator;

        if (Platform.isWindows()) {
            File[] roots = File.listRoots();
            for (File root : roots) {
                Path rootPath = root.toPath();
                if (DiskUtils.isLocalDisk(rootPath)) {
                    // The recycle bin folder on each local drive root.
                    excludedPaths.add(rootPath.resolve("$Recycle.Bin"));
                }
            }
 
            for (String var : new String[]{
                "ALLUSERSPROFILE", "ProgramData", "ProgramFiles", "ProgramFiles(x86)", "SystemRoot", "TEMP", "TMP", "windir"
            }) {
                // Variables for which PathUtils.toPath returns null are skipped.
                Path pathFromVar = PathUtils.toPath(System.getenv(var));
                if (pathFromVar != null) {
                    excludedPaths.add(pathFromVar);
                }
            }
        } else if (Platform.isMac()) {
            excludedPaths.add(PathUtils.join(Settings.homeDir, "Library"));
            excludedPaths.add(PathUtils.join(Settings.homeDir, "Pictures"));
        }
    }
 
    public void search(ProgressMonitor2 monitor) {
        LOG.info("Starting repository search");
 
        cancelled = false;
        searching = true;
        try {
            List<Path> roots = new ArrayList<Path>();

            roots.add(Paths.get(Settings.homeDir));
            if (Platform.isWindows()) {
                for (File rootDir : File.listRoots()) {
                    Path rootPath = rootDir.toPath();
                    LOG.debug("root " + rootDir + " -> " + rootPath);
                    // Roots whose string form begins with two backslashes are UNC shares and are
                    // not searched.
                    if (rootPath.toString().startsWith("\\\\")) {
                        LOG.debug("Skip UNC path " + rootPath);
                        continue;
                    }
 
                    if (DiskUtils.isLocalDisk(rootPath)) {
                        roots.add(rootPath);
                    } else {
                        LOG.debug("Skip non local hard disk " + rootPath);
                    }
                }
            }
 
            for (Path rootDir : roots) {
                if (cancelled) {
                    return;
                }
 
                // With CancelFlag.NONE, only cancel() can stop this search. Depth 3 checks
                // directories down to three levels below each root: root at 3, children at 2,
                // grandchildren at 1, great-grandchildren at 0, which are checked but not
                // descended into.
                searchDirectory(rootDir, monitor, CancelFlag.NONE, 3);
            }
 
            // Reached only if no cancel was seen between roots. The early return above skips this
            // message, but finally still clears searching.
            LOG.info("Finished repository search");
            monitor.setText("Finished");
 
        } finally {
            searching = false;
        }
    }
 
    public boolean isCancelled() {
        return cancelled;
    }
 
    public void cancel() {
        this.cancelled = true;
    }
 
    /**
     * Starts a repository search from the given directory.
     *
     * @param path    the root path for the search
     * @param monitor monitor to track the progress
     * @param cancel  a flag to cancel this search from another place
     */
    public void searchFrom(Path path, ProgressMonitor2 monitor, CancelFlag cancel) {
        cancelled = false;
        searching = true;
 
        try {
            // Unlike search, the caller's CancelFlag is honored here, and a depth of 10 reaches
            // ten levels below path.
            searchDirectory(path, monitor, cancel, 10);
 
        } finally {
            searching = false;
        }
    }
 
    /**
     * Searches for repositories recursively.
     */
    private void searchDirectory(Path path, ProgressMonitor2 monitor, CancelFlag cancel, int depth) {
        LOG.debug("Searching in " + path);
        monitor.setText(ButtonLabels.label("Checking " + PathUtils.toDisplayString(path)));
 
        // Check the directory itself
        if (repositoryLocator.isRepository(path)) {
            LOG.debug("Repository found: " + path);
            reportRepository(path);

            // Nested repositories come from the locator, not from the walk, because the walk stops
            // at this directory.
            for (Path subPath : repositoryLocator.findRepositories(path)) {
                reportRepository(subPath);
            }
            return; // Don't search sub-directories
        }
        LOG.debug("No repository at: " + path);
 
        // At depth 0 this directory has been checked, but its children are not listed.
        if (depth == 0) {
            return;
        }
 
        // Search the sub-directories
        for (Path subPath : ProcessUtils.listDirectory(path)) {
            // Plain files are never searched or reported.
            if (!Files.isDirectory(subPath)) {
                continue;
            }
 
            if (excludedPaths.contains(subPath)) {
                LOG.debug("Ignoring " + subPath);
                continue;
            }
 
            String fileName = PathUtils.getFileName(subPath);
            if (isHiddenPath(subPath, fileName)) {
                LOG.debug("Ignoring hidden " + subPath);
                continue;
            }
 
            // Depth is positive here, so each child gets depth - 1. A negative starting depth is
            // passed on unchanged, never reaches zero, and gives an unlimited walk.
            searchDirectory(subPath, monitor, cancel, depth > 0 ? depth - 1 : depth);
            // Cancellation is checked only after a child's whole subtree is done. A CancelFlag hit
            // is copied into cancelled so that outer levels and search stop as well.
            if (cancelled) {
                return;
            }
            if (cancel.isCancelled()) {
                cancelled = true;
                return;
            }
        }
    }

    private boolean isHiddenPath(Path path, String fileName) {
        // Names starting with a dot or ending in a tilde count as hidden without asking the file
        // system.
        if (fileName.startsWith(".") || fileName.endsWith("~")) {
            return true;
        }
 
        try {
            return Files.isHidden(path);
 
        } catch (IOException e) {
            // if we don't know we have to assume it is hidden
            return true;
        }
    }
 
    public boolean isSearching() {
        return searching;
    }
 
    /**
     * Resolves the real path first; a path that cannot be resolved is logged and dropped. A cancel
     * seen after resolution also drops the repository. The last-modified time is read from the
     * unresolved path.
     */
    private void reportRepository(Path path) {
        Path realPath;
        try {
            realPath = ProcessUtils.toRealPath(path);
        } catch (IOException e) {
            LOG.warn("Ignoring " + path, e);
            return;
        }

        if (cancelled) {
            return;
        }

        long lastModified = RepoRef2.getLastModified(path);
        FoundRepository foundRepository =
                new FoundRepository(path, realPath, lastModified);
        onRepositoryFound(foundRepository);
    }
 
    protected abstract void onRepositoryFound(FoundRepository foundRepository);
}
