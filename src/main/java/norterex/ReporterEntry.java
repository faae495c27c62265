/*
 * Holds one entry of a working-copy report: either a deletion, or a set-path with revision, depth
 * and start-empty flag. reportTo replays it onto an ISVNReporter, optionally below a prefix path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.io.ISVNReporter;

/** One path of a working-copy report to an SVN server (see {@link WorkingCopyReporterBaton}). */
public final class ReporterEntry {
    private final PathOperation operation;
    private final String path;
    private final long revision;
    /**
     * Until the setters change them, an entry is not start-empty and has depth INFINITY.
     */
    private boolean startEmpty;
    private SVNDepth depth = SVNDepth.INFINITY;

    public ReporterEntry(@NotNull PathOperation operation, @NotNull String path, long revision) {
        this.operation = operation;
        this.path = path;
        this.revision = revision;
    }

    public void setStartEmpty(boolean startEmpty) {
        this.startEmpty = startEmpty;
    }

    public void setDepth(@NotNull SVNDepth depth) {
        this.depth = depth;
    }

    /** Tells the reporter about the path, below {@code prefix} when one is given. */
    public void reportTo(@Nullable String prefix, @NotNull ISVNReporter reporter) throws SVNException {
        // With prefix "wc" and path "a/b" the reported path is "wc/a/b"; a null prefix reports the
        // path as stored.
        String reported = prefix == null ? path : SVNPathUtil.append(prefix, path);
        // A deletion passes only the path; every other operation goes to setPath with no lock
        // token and the entry's revision, depth and start-empty flag.
        if (operation == PathOperation.DELETE_PATH) {
            reporter.deletePath(reported);
        } else {
            reporter.setPath(reported, null, revision, depth, startEmpty);
        }
    }

    @Override
    public String toString() {
        // Revision, depth and start-empty are shown only for SET_PATH. For example, path "a" at
        // revision 5 with start-empty adds "@5 depth=", the depth and " start-empty".
        return operation + " " + path + (operation == PathOperation.SET_PATH ? "@" + revision + " depth=" + depth + (startEmpty ? " start-empty" : "") : "");
    }
}
