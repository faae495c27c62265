package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The issue actions of a commit (ISSUE_OPEN, ISSUE_COPY_ID, ISSUE_COPY_URL, ISSUE_REFRESH): the JIRA issues its message names,
 * as the repository's bugtraq configuration finds them.
 */
public final class IssueActions implements ActionFactory {
    @NotNull
    private final String text;
    @NotNull
    private final Consumer<ConfirmActionPair> action;

    private IssueActions(@NotNull String text, @NotNull Consumer<ConfirmActionPair> action) {
        this.text = text;
        this.action = action;
    }

    /** Opens the page of the commit's issue in the web browser. */
    @NotNull
    public static IssueActions open() {
        return new IssueActions("Open Issue", issue -> BrowserLauncher.open((String) issue.second));
    }

    @NotNull
    public static IssueActions copyId() {
        return new IssueActions("Copy Issue ID", issue -> TextPresenter.show((String) issue.first, Display.getDefault()));
    }

    @NotNull
    public static IssueActions copyUrl() {
        return new IssueActions("Copy Issue URL", issue -> TextPresenter.show((String) issue.second, Display.getDefault()));
    }

    /** Reads the Log again, with the issues of its commits. */
    @NotNull
    public static IssueActions refresh(@NotNull LogWindow log) {
        return new IssueActions("Refresh Issues", issue -> log.refresh());
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel model) || model.getFocusedItem(true) == null) {
            return null;
        }
        BugtraqConfig trackers = BugtraqConfig.of(model.getContext(true));
        String message = model.getFocusedItem(true).getMessage();
        List<ConfirmActionPair> issues = trackers != null && message != null ? trackers.findIssues(message) : List.of();
        return issues.isEmpty() ? null : () -> action.accept(issues.get(0));
    }
}
