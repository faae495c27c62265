package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A file of the working tree as the Git Files view shows it: its working-tree change and how its Index differs from HEAD. */
public final class GitFileChange extends FileChange implements TableRow, FileItem {
    @Nullable
    private final IndexChange indexChange;

    public GitFileChange(@NotNull Range path, @Nullable Range oldPath, @NotNull ChangeKind changeKind, @Nullable PathKind type,
                         @Nullable ResetMode resetMode, @Nullable ObjectKind objectKind, @Nullable EntryType entryType,
                         @Nullable IndexChange indexChange, @NotNull RefKeyPath contentsKey) {
        super(path, Side2.WORKING_TREE, oldPath, null, changeKind, type, resetMode, objectKind, entryType, null, false, contentsKey);
        this.indexChange = indexChange;
    }

    @Nullable
    public IndexChange getIndexChange() {
        return indexChange;
    }

    /** The same file, as a refresh lists it again: the Files tables keep it selected. */
    @Override
    public boolean equals(Object other) {
        return other instanceof GitFileChange change && change.getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
