package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs work against a GitLab project as a job on the local repository the hosting session belongs to. */
final class MergeExecutor {
    private final @NotNull ApiSession session;
    private final @NotNull AbortMarker jobs;
    private final @NotNull ActionLabel label;
    private final @NotNull UiContext ui;

    MergeExecutor(@NotNull ApiSession session, @NotNull AbortMarker jobs, @NotNull ActionLabel label, @NotNull UiContext ui) {
        this.session = session;
        this.jobs = jobs;
        this.label = label;
        this.ui = ui;
    }

    public void run(@NotNull Repository project, @NotNull Task task) {
        jobs.run(new SingleRepoOperation(session.getRepository()) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 command,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                task.run(session, project, path, environment, command, listener, result, cancelFlag, ui);
                return null;
            }
        }, label);
    }

    /** The work: it gets the hosting session, the GitLab project and what a repository job has at hand. */
    interface Task {
        void run(@NotNull ApiSession session, @NotNull Repository project, @NotNull RefKeyPath path, @NotNull RepoContext4 environment,
                 @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag,
                 @NotNull UiContext ui) throws GitException2;
    }
}
