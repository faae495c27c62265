package norterex;

import org.jetbrains.annotations.NotNull;

/** The state of the file in the Index against HEAD ("" when the Index has it unchanged). */
final class IndexStateColumn extends FileColumn {
    IndexStateColumn() {
        this("Index State");
    }

    IndexStateColumn(@NotNull String name) {
        super(name, IndexStateColumn::stateOf);
    }

    @NotNull
    static String stateOf(@NotNull GitFileChange change) {
        EntryType type = change.getEntryType();
        return type == EntryType.FILE ? "" : stateName(type);
    }
}
