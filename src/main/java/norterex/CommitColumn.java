/*
 * Supplies the file table's Commit column: the first seven characters of the hash of the commit a
 * change belongs to, the whole hash if it is shorter, or an empty cell when there is none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The (abbreviated) commit the file's change belongs to, if any. */
final class CommitColumn extends FileColumn {
    private static final int ABBREVIATED_LENGTH = 7;

    CommitColumn(@NotNull CommitSource commitSource) {
        super("Commit", change -> {
            CommitRef2 ref = change.getCommitRef();
            if (ref == null) {
                return "";
            }
            String hash = ref.getCommitId().getHash();
            return hash.length() > ABBREVIATED_LENGTH ? hash.substring(0, ABBREVIATED_LENGTH) : hash;
        });
    }
}
