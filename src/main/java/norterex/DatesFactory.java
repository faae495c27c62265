/*
 * Offers a history action that sets commit dates. appliesTo limits it to a non-empty commit
 * selection in a repository with no operation in progress. createJob asks for one date, parses it
 * and passes it to rewrite with the author and committer flags fixed at construction.
 */
package norterex;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Set Dates: the selected commits get the entered author and committer date (the branch is rewritten from them on). */
public class DatesFactory extends HistoryJobFactory {
    /**
     * The pattern xx writes the offset as +hhmm with no colon, such as +0200, matching the format
     * the prompt asks for.
     */
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss xx");
    private final boolean author;
    private final boolean committer;

    public DatesFactory(@NotNull RepoEnvironment environment) {
        this(environment, "Set Dates...", true, true);
    }

    DatesFactory(@NotNull RepoEnvironment environment, @NotNull String text, boolean author, boolean committer) {
        super(environment, text);
        this.author = author;
        this.committer = committer;
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return !commits.isEmpty() && repo.getStateType() == RepositoryStateType.NONE;
    }

    @Nullable
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        // The dialog title is the action text without its trailing ellipsis.
        final String title = getText().replace("...", "");
        final List<String> values = new JobDialog("sgHistorySetDate", title, "Enter the new date as yyyy-MM-dd HH:mm:ss +hhmm.", "Set", ui)
                .text("Date:", OffsetDateTime.now().format(FORMAT), List.of()).ask();
        // Null means the dialog was cancelled, so nothing is rewritten.
        if (values == null) {
            return null;
        }
        final OffsetDateTime date;
        try {
            date = OffsetDateTime.parse(values.get(0), FORMAT);
        }
        catch (DateTimeParseException e) {
            MessageBox.showError("sgHistorySetDateInvalid", title, "'" + values.get(0) + "' is not a date of the form yyyy-MM-dd HH:mm:ss +hhmm.", null, false, ui);
            return null;
        }
        // git's internal date format: seconds since the epoch and the time zone
        return rewrite(repo, commits, false, RewriteCommits.dates(date.toEpochSecond() + " " + date.format(DateTimeFormatter.ofPattern("xx")), author, committer), ui);
    }
}
