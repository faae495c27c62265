/*
 * Offers the Create Pull Request entry. getText builds its label from GitHubTerms. create returns
 * a runnable that starts a PullRequestAction for the context's repository, or null when the entry
 * does not apply.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Create Pull Request (PULL_REQUEST_CREATE): a GitHub pull request for the current branch of the context's repository. */
public final class CreatePullRequestAction implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final ConnectionSettings settings;

    public CreatePullRequestAction(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings) {
        this.environment = environment;
        this.settings = settings;
    }

    @NotNull
    @Override
    public String getText() {
        return "Create " + GitHubTerms.terms.getRequestTitle() + "...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Null hides the action: it needs a SelectionModel context and at least one configured
        // GitHub account.
        if (!(context instanceof SelectionModel) || settings.getGitHubAccounts().isEmpty()) {
            return null;
        }
        return new PullRequestAction(new RepoInfo(context.getRepoRef()), settings, environment)::start;
    }
}
