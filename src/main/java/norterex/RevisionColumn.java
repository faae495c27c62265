/*
 * Fills a column with the number of a row's person information; other rows get no text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Mercurial revision number of a row. */
public class RevisionColumn extends RowTextColumn {
    @Override
    @Nullable
    protected String textOf(@NotNull TableRow row) {
        // Only CommitCell rows carry person information; any other row, or a cell without it,
        // leaves the column blank.
        PersonInfo info = row instanceof CommitCell ? ((CommitCell)row).getPerson() : null;
        return info != null ? String.valueOf(info.getNumber()) : null;
    }
}
