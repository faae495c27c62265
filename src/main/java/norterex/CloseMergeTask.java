/*
 * Wraps the closing of a GitLab merge request in a single-repository operation on the session's
 * repository, so it runs as a job with a progress text. The work itself is message.close, called
 * with the session, project and UI context kept at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the closing of a GitLab merge request as a job on the repository it belongs to. */
final class CloseMergeTask extends SingleRepoOperation {
    private final ApiSession session;
    private final Repository project;
    private final ManualCloseMessage message;
    private final UiContext ui;

    CloseMergeTask(@NotNull ApiSession session, @NotNull Repository project, @NotNull ManualCloseMessage message, @NotNull RepoInfo info, @NotNull UiContext ui) {
        // The job is bound to the session's repository, not to the project argument.
        super(session.getRepository());
        this.session = session;
        this.project = project;
        this.message = message;
        this.ui = ui;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task,
                                          @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        result.setText("Closing the merge request on GitLab");
        message.close(session, project, ui);
        // Returning null means no UI-thread step follows the close.
        return null;
    }
}
