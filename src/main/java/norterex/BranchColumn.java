/*
 * Supplies a row's text as the names of its commit's ref branches, joined by commas, and returns
 * null for rows that are not commit cells or have no person info or refs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The branches and other refs on the changeset of a row. */
public class BranchColumn extends RowTextColumn {
    @Override
    @Nullable
    protected String textOf(@NotNull TableRow row) {
        PersonInfo info = row instanceof CommitCell ? ((CommitCell)row).getPerson() : null;
        if (info == null || info.getRefs().isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (RefEntry ref : info.getRefs()) {
            // The separator goes only between names, so two refs give "name1, name2".
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(ref.getBranch().getName());
        }
        return text.toString();
    }
}
