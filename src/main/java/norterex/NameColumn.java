package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The "Name" column of the Git Files tables: the file name with its Index and working-tree state. */
class NameColumn extends RowTextColumn {
    private final String name;

    NameColumn(@NotNull String name, @NotNull DiffSource diffSource) {
        this.name = name;
    }

    @NotNull
    static NameColumn create(@NotNull DiffSource diffSource) {
        return new NameColumn("Name", diffSource);
    }

    /** The Index state as the working-tree table shows it: only whether the file is in the Index. */
    @Nullable
    static EntryType normalizeEntryType(@Nullable EntryType entryType) {
        return EntryType.isPresent(entryType) ? EntryType.FILE : entryType;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @Nullable
    protected String textOf(@NotNull TableRow row) {
        GitFileChange change = (GitFileChange)row;
        return createCell(change, change.getEntryType(), change.getObjectKind(), change.getChangeKind(), change.getIndexChange()).getText();
    }

    /** The cell of the change: its name, a staged rename, and the state (Index state unless it is just "in the Index", then the working-tree state). */
    protected CellContent createCell(@NotNull GitFileChange change, @Nullable EntryType wtEntryType, @Nullable ObjectKind wtObjectKind,
                                     @Nullable ChangeKind wtChangeKind, @Nullable IndexChange indexChange) {
        StringBuilder text = new StringBuilder(change.getPath().getName());
        if (indexChange != null && indexChange.getRenamedFrom() != null) {
            text.append(" (from ").append(indexChange.getRenamedFrom().getPath()).append(')');
        }
        else if (change.getOldPath() != null) { // renamed in the working tree
            text.append(" (from ").append(change.getOldPath().getPath()).append(") [renamed]");
            return new CellContent(text.toString());
        }
        String state = null;
        if (wtEntryType == EntryType.ADDED || wtEntryType == EntryType.REMOVED || wtEntryType == EntryType.CONFLICTED) {
            state = wtEntryType.name().toLowerCase();
        }
        else if (wtObjectKind == ObjectKind.UNTRACKED || wtObjectKind == ObjectKind.IGNORED || wtObjectKind == ObjectKind.CONFLICTED) {
            state = wtObjectKind.name().toLowerCase();
        }
        else if (wtObjectKind != ObjectKind.MISSING && wtChangeKind == ChangeKind.DELETED) {
            state = "missing";
        }
        if (state != null) {
            text.append(" [").append(state).append(']');
        }
        return new CellContent(text.toString());
    }
}
