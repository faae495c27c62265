package norterex;

import org.jetbrains.annotations.NotNull;

/** Auto-Squash in the rebase dialog: Squashes each kind of commits with the same message into the oldest of them. */
final class SelectBottomAction extends ActionBase {
    @NotNull
    private final RebaseInteractivePage owner;
    @NotNull
    private final TableView table;

    SelectBottomAction(@NotNull RebaseInteractivePage owner, @NotNull String text, @NotNull TableView table) {
        super(text);
        this.owner = owner;
        this.table = table;
    }

    @Override
    protected void perform() {
        SquashAction.autoSquash(owner, table, false, false);
    }
}
