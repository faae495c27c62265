/*
 * Shows the first seven characters of a commit row's hash. Rows that are not CommitCell, or have
 * no person, give no text, and a hash of seven or fewer characters appears whole.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The abbreviated commit id of a row. */
public class ShaColumn extends RowTextColumn {
    private static final int LENGTH = 7;

    @Override
    @Nullable
    protected String textOf(@NotNull TableRow row) {
        PersonInfo info = row instanceof CommitCell ? ((CommitCell)row).getPerson() : null;
        if (info == null) {
            return null;
        }
        String hash = info.getHash().getHash();
        return hash.length() > LENGTH ? hash.substring(0, LENGTH) : hash;
    }
}
