package norterex;

import org.jetbrains.annotations.Nullable;

/** A row of the Mercurial Log. */
public interface CommitCell extends TableRow {
    /** The changeset of the row, or null when it is not loaded. */
    @Nullable
    PersonInfo getPerson();
}
