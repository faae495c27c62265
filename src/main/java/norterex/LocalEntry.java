package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file of the status model's tree: its index state, working-tree state and stat data. */
public interface LocalEntry {
    /** The path below the scanned root. */
    @NotNull
    Range getPath();

    /** The path in the repository. */
    @NotNull
    Range getRepositoryPath();

    /** The index side; {@code null} for an untracked or ignored file. */
    @Nullable
    EntryData getIndexStatus();

    /** {@code null} for an entry without status. */
    @Nullable
    StatusFlags getWorkingTreeStatus();

    long getSize();

    long getLastModified();

    @Nullable
    default ObjectKind getWorkingTreeKind() {
        StatusFlags status = getWorkingTreeStatus();
        return status != null ? status.getKind() : null;
    }

    @Nullable
    default EntryType getIndexType() {
        EntryData status = getIndexStatus();
        return status != null ? status.getType() : null;
    }
}
