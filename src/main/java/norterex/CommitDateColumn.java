package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Git Log's date column: the date of the person the view shows (author or committer). */
final class CommitDateColumn extends DateColumnBase {
    private final AuthorColumn2 owner;

    CommitDateColumn(@NotNull AuthorColumn2 owner, @NotNull CommitSource source, @NotNull CommitSource commits) {
        super(source);
        this.owner = owner;
    }

    @Override
    @Nullable
    protected Date getDate(TableRow cell) {
        Credentials2 person = owner.selectPerson(cell);
        return person != null ? person.getDate() : null;
    }
}
