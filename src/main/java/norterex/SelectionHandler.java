package norterex;

import org.jetbrains.annotations.NotNull;

/** Keeps the rebase dialog's marks of commits that could be squashed up to date while rows are edited and moved. */
final class SelectionHandler extends SelectionChangeListener {
    private final boolean updateMarks;

    SelectionHandler(@NotNull RebaseInteractivePage owner, boolean updateMarks) {
        super(owner);
        this.updateMarks = updateMarks;
    }

    @Override
    void selectionChanged(@NotNull TableView table) {
        if (updateMarks) {
            owner.updateAutoSquashable(table);
        }
    }
}
