/*
 * Wraps each loaded FileChange in a FileChangeEntry row through the shared INSTANCE, which as a
 * Function can be passed to any mapping of a list or stream. The row takes its repository from the
 * change's contents key and returns the change itself as its file. Its change type is the type set
 * on the change when there is one; otherwise it is derived from the change kind and from whether
 * the old path differs from the new one.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/** Turns the changes the Log has loaded for a commit into rows of the Files view. */
public final class ChangeEntryMapper implements Function<FileChange, FileEntry> {

    /**
     * The mapper holds no state, so one shared instance serves every caller, and the private
     * constructor keeps it the only one.
     */
    public static final ChangeEntryMapper INSTANCE = new ChangeEntryMapper();

    private ChangeEntryMapper() {
    }

    @Override
    public @NotNull FileEntry apply(@NotNull FileChange change) {
        return new Entry(change);
    }

    private static final class Entry implements FileChangeEntry {
        private final @NotNull FileChange change;

        Entry(@NotNull FileChange change) {
            this.change = change;
        }

        @Override
        public @NotNull RepoKey getRepoKey() {
            return change.getContentsKey().getRepo();
        }

        @Override
        public @NotNull FileChange getFile() {
            return change;
        }

        @Override
        public @NotNull FileChangeType getChangeType() {
            // A type set explicitly on the change wins over the one derived from its kind.
            if (change.getChangeType() != null) {
                return change.getChangeType();
            }
            switch (change.getChangeKind()) {
                case ADDED:
                    return FileChangeType.ADDED;
                case DELETED:
                    return FileChangeType.DELETED;
                case UNCHANGED:
                    // An unchanged file whose old path differs, e.g. a.txt moved to b.txt with
                    // equal content, is a pure RENAMED; with no old path or the same one it is
                    // UNMODIFIED.
                    return change.getOldPath() != null && !change.getOldPath().equals(change.getPath()) ? FileChangeType.RENAMED : FileChangeType.UNMODIFIED;
                default:
                    // MODIFIED, or any other kind not handled above, becomes RENAMED_MODIFIED when
                    // the old path differs and MODIFIED otherwise.
                    return change.getOldPath() != null && !change.getOldPath().equals(change.getPath())
                           ? FileChangeType.RENAMED_MODIFIED : FileChangeType.MODIFIED;
            }
        }

        @Override
        public String toString() {
            return change.getChangeKind() + " " + change.getPath();
        }
    }
}
