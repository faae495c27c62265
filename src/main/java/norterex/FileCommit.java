/*
 * A RevCommit that carries path entries, none at first, and a timestamp that reads -1 until
 * something sets it.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class FileCommit extends RevCommit {
    PathEntry[] entries = new PathEntry[0];
    long timestamp = -1;

    public FileCommit(AnyObjectId id) {
        super(id);
    }

    public long getTimestamp() {
        return timestamp;
    }
}
