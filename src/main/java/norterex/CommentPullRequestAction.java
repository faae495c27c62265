/*
 * Offers the pull-request comment action: the menu text comes from the GitHub terms, and create
 * returns a runnable only when the context is a selection model and at least one GitHub account is
 * configured, otherwise null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Comment Pull Request (PULL_REQUEST_COMMENT): a comment on the open GitHub pull request of the current branch. */
public final class CommentPullRequestAction implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final ConnectionSettings settings;

    public CommentPullRequestAction(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings) {
        this.environment = environment;
        this.settings = settings;
    }

    @NotNull
    @Override
    public String getText() {
        return "Comment " + GitHubTerms.terms.getRequestTitle() + "...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel) || settings.getGitHubAccounts().isEmpty()) {
            return null;
        }
        // The repo reference is read from the context only when the runnable runs, and false is
        // passed as is to the shared ask-and-post flow.
        return () -> ReviewPullRequestAction.askAndPost(environment, settings, context.getRepoRef(), false);
    }
}
