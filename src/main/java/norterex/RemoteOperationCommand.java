/*
 * Wraps a pull request close in the single-repository job mechanism. The job is bound to the
 * session's repository. When it runs there, it labels its result and then calls the close
 * operation with the stored session, GitHub repository and UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the closing of a GitHub pull request as a job on the repository it belongs to. */
final class RemoteOperationCommand extends SingleRepoOperation {
    private final ApiSession session;
    private final GithubRepository repository;
    private final PullRequestCloseOperation operation;
    private final UiContext ui;

    RemoteOperationCommand(@NotNull ApiSession session, @NotNull GithubRepository repository, @NotNull PullRequestCloseOperation operation,
                           @NotNull RepoInfo info, @NotNull UiContext ui) {
        super(session.getRepository());
        this.session = session;
        this.repository = repository;
        this.operation = operation;
        this.ui = ui;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task,
                                          @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        // Set before the close call, so the result already names the step while it runs.
        result.setText("Closing the pull request on GitHub");
        operation.close(session, repository, ui);
        // Null: the job hands back nothing further to run once the close has returned.
        return null;
    }
}
