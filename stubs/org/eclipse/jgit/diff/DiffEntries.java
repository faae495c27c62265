// Stands in for the maker's patched JGit: opens DiffEntry.add/delete (package-private in JGit) and RenameDetector's file-size limit.
package org.eclipse.jgit.diff;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.storage.pack.PackConfig;

public final class DiffEntries {
    private DiffEntries() {
    }

    public static DiffEntry add(String path, AnyObjectId id) {
        return DiffEntry.add(path, id);
    }

    public static DiffEntry delete(String path, AnyObjectId id) {
        return DiffEntry.delete(path, id);
    }

    /** Files above this size take no part in content rename detection (RenameDetector's default big-file threshold). */
    public static int getFileSizeLimit() {
        return PackConfig.DEFAULT_BIG_FILE_THRESHOLD;
    }
}
