package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The rebase list's column of the commits (abbreviated ids) a row stands for. */
final class IdColumn extends TextColumn {
    IdColumn(@NotNull RebaseInteractivePage owner, @NotNull String name) {
        super(name);
    }

    @Nullable
    @Override
    protected String messageOf(@NotNull Object row) {
        StringBuilder ids = new StringBuilder();
        // Each row must be a RebaseTodoItem; a row with no commits yields an empty string, and two
        // commits give "first, second".
        for (Object commit : ((RebaseTodoItem)row).getCommits()) {
            ids.append(ids.length() > 0 ? ", " : "").append(RebaseInteractivePage.COMMIT_LABEL.label(commit));
        }
        return ids.toString();
    }

    @Override
    protected void applyMessage(@NotNull Object row, @NotNull DescriptionBuilder cell) {
        cell.append(messageOf(row));
    }
}
