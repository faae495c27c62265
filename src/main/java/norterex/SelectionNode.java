package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or directory selected in the Files view: its repository, its path there and its states.
 */
public final class SelectionNode {

    @NotNull
    private final GitFlowContext repository;
    @NotNull
    private final Range path;
    @Nullable
    private final EntryType entryType;
    @Nullable
    private final ObjectKind objectKind;
    @NotNull
    private final Set<EntryFlag> flags;
    private final boolean file;

    public SelectionNode(@NotNull GitFlowContext repository, @NotNull Range path, @Nullable EntryType entryType, @Nullable ObjectKind objectKind,
                         @NotNull Set<EntryFlag> flags, boolean file) {
        this.repository = repository;
        this.path = path;
        this.entryType = entryType;
        this.objectKind = objectKind;
        this.flags = flags;
        this.file = file;
    }

    @NotNull
    public GitFlowContext getRepository() {
        return repository;
    }

    @NotNull
    public Range getPath() {
        return path;
    }

    /** The state in the index compared with HEAD, null if the file is not in the index. */
    @Nullable
    public EntryType getEntryType() {
        return entryType;
    }

    /** The state in the working tree. */
    @Nullable
    public ObjectKind getObjectKind() {
        return objectKind;
    }

    @NotNull
    public Set<EntryFlag> getFlags() {
        return Collections.unmodifiableSet(flags);
    }

    public boolean isFile() {
        return file;
    }

    /** Removed in the index while the file is still in the working tree (e.g. after `git rm --cached`). */
    public boolean isMarkedForRemoval() {
        return entryType == EntryType.REMOVED && objectKind != null && objectKind != ObjectKind.MISSING;
    }
}
