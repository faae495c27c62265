/*
 * Holds one immutable entry of the working-tree model, built either from four basic facts or from
 * a full status-scan result. Paths, kind, index and working-tree state, submodule and LFS state,
 * rename, existence, time and size are kept together. Rename information can be swapped in later
 * through a copying factory. The entry exposes the working-tree path as its path and the HEAD path
 * as its repository path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One entry of the working-tree model: its path in HEAD ({@code source}), its path in the working tree ({@code destination}), its kind and change. */
public final class RevisionEntry implements LocalEntry {
    /**
     * Path of the entry in HEAD; getRepositoryPath returns it.
     */
    private final @NotNull Range source;
    /**
     * Path of the entry in the working tree; getPath returns it.
     */
    private final @NotNull Range destination;
    private final @NotNull ObjectKind kind;
    private final @Nullable EntryType type;
    private final @NotNull TreeEntryKind entryKind;
    /**
     * Working-tree state, returned by getWorkingTreeStatus; the public constructor leaves it null.
     */
    private final @Nullable StatusFlags flags;
    /**
     * Index-side data, returned by getIndexStatus; when present, create takes the entry type from
     * it.
     */
    private final @Nullable EntryData entryData;
    private final @Nullable StatusCode submoduleStatus;
    private final @NotNull CachedState lfsState;
    private final @Nullable RenameInfo rename;
    /**
     * False from the public constructor only when the kind is MISSING.
     */
    private final boolean exists;
    /**
     * Both this and size stay 0 unless create supplies them.
     */
    private final long lastModified;
    private final long size;

    public RevisionEntry(@NotNull Range source, @NotNull Range destination, @NotNull ObjectKind kind, @Nullable EntryType type) {
        // A SUBMODULE kind maps to a submodule tree entry and every other kind to a file. The
        // entry counts as existing unless its kind is MISSING. Status, index data, submodule
        // status and rename stay null, the LFS state is NONE, and the time and size are 0.
        this(source, destination, kind, type, kind == ObjectKind.SUBMODULE ? TreeEntryKind.SUBMODULE : TreeEntryKind.FILE,
             null, null, null, CachedState.NONE, null, kind != ObjectKind.MISSING, 0L, 0L);
    }

    private RevisionEntry(@NotNull Range source, @NotNull Range destination, @NotNull ObjectKind kind, @Nullable EntryType type,
                          @NotNull TreeEntryKind entryKind, @Nullable StatusFlags flags, @Nullable EntryData entryData,
                          @Nullable StatusCode submoduleStatus, @NotNull CachedState lfsState, @Nullable RenameInfo rename,
                          boolean exists, long lastModified, long size) {
        this.source = source;
        this.destination = destination;
        this.kind = kind;
        this.type = type;
        this.entryKind = entryKind;
        this.flags = flags;
        this.entryData = entryData;
        this.submoduleStatus = submoduleStatus;
        this.lfsState = lfsState;
        this.rename = rename;
        this.exists = exists;
        this.lastModified = lastModified;
        this.size = size;
    }

    /**
     * An entry from what the status scan reports: {@code flags} is the working-tree state of a file (none for a submodule),
     * {@code entryData} the index side, {@code submoduleStatus} the state of a submodule.
     */
    public static @NotNull RevisionEntry create(@NotNull Range source, @NotNull Range destination, @NotNull TreeBuilder treeBuilder,
                                                @NotNull TreeEntryKind entryKind, @Nullable StatusFlags flags,
                                                @Nullable EntryData entryData, @Nullable StatusCode submoduleStatus,
                                                @NotNull CachedState lfsState, @Nullable RenameInfo rename, boolean exists,
                                                long lastModified, long size) {
        // Working-tree flags decide the kind when present. Otherwise a submodule tree entry gives
        // SUBMODULE and anything else gives FILE. For example, with no flags and entryKind FILE,
        // the kind is FILE.
        ObjectKind kind = flags != null ? flags.getKind() : entryKind == TreeEntryKind.SUBMODULE ? ObjectKind.SUBMODULE : ObjectKind.FILE;
        // The entry type comes from the index side, so it is null when there is no index data.
        return new RevisionEntry(source, destination, kind, entryData != null ? entryData.getType() : null, entryKind, flags,
                                 entryData, submoduleStatus, lfsState, rename, exists, lastModified, size);
    }

    /** A copy of {@code entry} (one of this class) with {@code rename} in place of its rename information. */
    public static @NotNull RevisionEntry create(@NotNull LocalEntry entry, @Nullable RenameInfo rename) {
        // The cast requires the entry to be a RevisionEntry; any other LocalEntry implementation
        // makes it throw a ClassCastException. Every field except the rename is carried over
        // unchanged.
        RevisionEntry e = (RevisionEntry) entry;
        return new RevisionEntry(e.source, e.destination, e.kind, e.type, e.entryKind, e.flags, e.entryData, e.submoduleStatus,
                                 e.lfsState, rename, e.exists, e.lastModified, e.size);
    }

    public @NotNull Range getSource() {
        return source;
    }

    public @NotNull Range getDestination() {
        return destination;
    }

    public @NotNull ObjectKind getKind() {
        return kind;
    }

    public @Nullable EntryType getType() {
        return type;
    }

    public @NotNull TreeEntryKind getEntryKind() {
        return entryKind;
    }

    public @Nullable StatusCode getSubmoduleStatus() {
        return submoduleStatus;
    }

    public @NotNull CachedState getLfsState() {
        return lfsState;
    }

    public @Nullable RenameInfo getRename() {
        return rename;
    }

    public boolean exists() {
        return exists;
    }

    @Override
    public @NotNull Range getPath() {
        // The path callers see is the working-tree one, so after a rename it is the new name.
        return destination;
    }

    @Override
    public @NotNull Range getRepositoryPath() {
        // The repository path is the HEAD-side path, which differs from getPath for a renamed
        // entry.
        return source;
    }

    @Override
    public @Nullable EntryData getIndexStatus() {
        return entryData;
    }

    @Override
    public @Nullable StatusFlags getWorkingTreeStatus() {
        return flags;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        // The string starts with the type's code, or a space when there is no type, then the kind
        // and the source path. It adds " -> " and the destination only when the two paths differ,
        // and adds the rename in brackets when there is one.
        return (type != null ? type.getCode() : ' ') + " " + kind + " " + source + (source.equals(destination) ? "" : " -> " + destination)
                + (rename != null ? " [" + rename + "]" : "");
    }
}
