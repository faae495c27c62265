/*
 * Collects set-path and delete-path operations for an SVNKit report, keyed by path, and replays
 * them in path order to an ISVNReporter when SVNKit calls report. Entries persist across reports
 * until clear is called.
 */
package norterex;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.io.ISVNReporter;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

public class WorkingCopyReporterBaton implements ISVNReporterBaton {
    private final PathUtil baseUrl = null;
    /**
     * Ordered with SVNPathUtil.PATH_COMPARATOR so replays follow path order, and a second
     * operation on the same path replaces the first.
     */
    private final SortedMap entries = new TreeMap<String, ReporterEntry>(SVNPathUtil.PATH_COMPARATOR);

    public void report(ISVNReporter reporter) throws SVNException {
        reportEntries(reporter);
        // finishReport closes the report, so it must follow every entry sent by reportEntries.
        reporter.finishReport();
    }

    public void clear() {
        entries.clear();
    }

    public void reportEntries(ISVNReporter reporter) throws SVNException {
        for (Iterator i = entries.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            ReporterEntry entry = (ReporterEntry) entries.get(key);
            entry.reportTo(baseUrl == null ? null : baseUrl.getPrefix(), reporter);
        }
    }

    public void logEntries(Log log) {
        for (Iterator i = entries.keySet().iterator(); i.hasNext(); ) {
            String path = (String) i.next();
            ReporterEntry entry = (ReporterEntry) entries.get(path);
            log.info(entry.toString());
        }
    }

    public void setPath(String path, long revision) {
        // Defaults to a non-empty start and infinite depth.
        setPathDepth(path, revision, false, SVNDepth.INFINITY);
    }

    public void setPathDepth(String path, long revision, boolean startEmpty, SVNDepth depth) {
        addEntry(PathOperation.SET_PATH, path, revision, startEmpty, depth);
    }

    public void deletePath(String path) {
        // Deletes are stored as entries too, with revision -1 and infinite depth, so they replay
        // in the same path order as set-path entries.
        addEntry(PathOperation.DELETE_PATH, path, -1, false, SVNDepth.INFINITY);
    }

    private void addEntry(PathOperation pathOperation, String path, long revision, boolean startEmpty, SVNDepth depth) {
        ReporterEntry entry = new ReporterEntry(pathOperation, path, revision);
        entry.setStartEmpty(startEmpty);
        entry.setDepth(depth);
        entries.put(path, entry);
    }
}
