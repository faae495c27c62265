package norterex;

import org.jetbrains.annotations.NotNull;

/** The state of the file in the working tree against the Index ("" when unchanged). */
final class WorkingTreeStateColumn extends FileColumn {
    WorkingTreeStateColumn() {
        this("Working Tree State");
    }

    WorkingTreeStateColumn(@NotNull String name) {
        super(name, WorkingTreeStateColumn::stateOf);
    }

    @NotNull
    static String stateOf(@NotNull GitFileChange change) {
        ObjectKind kind = change.getObjectKind();
        if (kind == null) {
            return change.getChangeKind() == ChangeKind.DELETED ? "missing" : "";
        }
        return kind == ObjectKind.UNMODIFIED || kind == ObjectKind.FILE ? "" : stateName(kind);
    }
}
