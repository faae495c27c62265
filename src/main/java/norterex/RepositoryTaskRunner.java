package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs work against a hosting server (pull requests, ...) as a job on the local repository the hosting session belongs to. */
public final class RepositoryTaskRunner {
    private final @NotNull ApiSession session;
    private final @NotNull AbortMarker jobs;
    private final @NotNull ActionLabel label;
    private final @NotNull UiContext ui;

    public RepositoryTaskRunner(@NotNull ApiSession session, @NotNull AbortMarker jobs, @NotNull ActionLabel label, @NotNull UiContext ui) {
        this.session = session;
        this.jobs = jobs;
        this.label = label;
        this.ui = ui;
    }

    public void run(@NotNull HostedRepository repository, @NotNull Task task) {
        jobs.run(new SingleRepoOperation(session.getRepository()) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 command,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                task.run(session, repository, path, environment, command, listener, result, cancelFlag, ui);
                return null;
            }
        }, label);
    }

    /** The work: it gets the hosting session, the hosted repository and what a repository job has at hand. */
    public interface Task {
        void run(@NotNull ApiSession session, @NotNull HostedRepository repository, @NotNull RefKeyPath path, @NotNull RepoContext4 environment,
                 @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag,
                 @NotNull UiContext ui) throws GitException2;
    }
}
