package norterex;

import org.jetbrains.annotations.NotNull;

/** Auto-Squash in the rebase dialog: Squashes adjacent commits with the same message. */
final class SelectNeighboringAction extends ActionBase {
    @NotNull
    private final RebaseInteractivePage owner;
    @NotNull
    private final TableView table;

    SelectNeighboringAction(@NotNull RebaseInteractivePage owner, @NotNull String text, @NotNull TableView table) {
        super(text);
        this.owner = owner;
        this.table = table;
    }

    @Override
    protected void perform() {
        SquashAction.autoSquash(owner, table, true, false);
    }
}
