package norterex;

import java.util.ArrayDeque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git job runner of a main window: runs the jobs on a background thread one after the other, then what each
 * returns on the UI thread; a failed job's error is shown ("Command Failed").
 */
public final class GitJobRunner implements HistoryEditRunner {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.jobs");

    private final ClientEnvironmentFactory environments;
    private final TaskRunner taskRunner;
    private final UiContext uiContext;
    private final CommandListener2 listener;
    @Nullable
    private final OutputController output;
    private final CommandExecutor2 gitCheck;
    private final GitExecutableSettings executable;
    private final ArrayDeque<Pending> queue = new ArrayDeque<>();
    private final OperationLog operationLog = new OperationLog();
    private boolean draining;

    public GitJobRunner(@NotNull ClientEnvironmentFactory environments, @NotNull TaskRunner taskRunner, @NotNull UiContext uiContext,
                        @NotNull CommandListener2 listener, @Nullable OutputController output, @NotNull CommandExecutor2 gitCheck,
                        @NotNull GitExecutableSettings executable) {
        this.environments = environments;
        this.taskRunner = taskRunner;
        this.uiContext = uiContext;
        this.listener = listener;
        this.output = output;
        this.gitCheck = gitCheck;
        this.executable = executable;
    }

    /** The history-editing actions' step before their rewrite (asking for its values) runs at once; the rewrite itself is queued. */
    @NotNull
    @Override
    public RepoOperationRunner getRunner() {
        return (repository, name, operation) -> operation.run();
    }

    @Override
    public void run(@NotNull ClientTask task) {
        enqueue(task.getClass().getSimpleName(), () -> task.run(environments, CommandResult.NONE, CancelFlag.NONE, uiContext));
    }

    @Override
    public void run(@NotNull CommandProvider operation, @NotNull ActionLabel label) {
        runOperation(operation, label, CancelFlag.NONE);
    }

    @Override
    public void submit(@NotNull CommandProvider operation, @NotNull TaskInfo info) {
        runOperation(operation, info, info.getCancelSource());
    }

    private void runOperation(@NotNull CommandProvider operation, @NotNull CommandSpec label, @NotNull CancelFlag cancel) {
        enqueue(label.getName(), () -> {
            // the job's commands and their output go to the output view; its result dialog, if any, comes after the job
            final CommandOutputTarget target = output != null ? output.startCommand(label) : null;
            GitException2 failure = null;
            try {
                return operation.perform(environments, new GitCommand2(target != null ? target : ProgressMonitor3.DEFAULT), listener,
                                         CommandResult.NONE, cancel);
            }
            catch (GitException2 e) {
                failure = e;
                throw e;
            }
            finally {
                final DeferredDialog dialog = target != null ? target.finish(failure, cancel.isCancelled()) : null;
                if (dialog != null) {
                    AppServices.runOnUiThread(() -> dialog.show(uiContext));
                }
            }
        });
    }

    @Override
    public void submit(@NotNull BackgroundJob job) {
        enqueue(job.getClass().getSimpleName(), () -> job.run(CommandResult.NONE, CancelFlag.NONE));
    }

    private void enqueue(@NotNull String name, @NotNull Work work) {
        synchronized (queue) {
            queue.add(new Pending(name, work));
            if (draining) {
                return;
            }
            draining = true;
        }
        taskRunner.execute(this::drain);
    }

    private void drain() {
        while (true) {
            final Pending pending;
            synchronized (queue) {
                pending = queue.poll();
                if (pending == null) {
                    draining = false;
                    return;
                }
            }
            try {
                runJob(pending);
            }
            catch (Throwable t) {
                // e.g. no display to show the failure on: the next jobs still run
                ErrorReporter.getInstance().logError(pending.name() + ": ", t);
            }
        }
    }

    /** The operations this runner has started, for the Operation Log. */
    @NotNull
    public OperationLog getOperationLog() {
        return operationLog;
    }

    private void runJob(@NotNull Pending pending) {
        operationLog.record(pending.name());
        try {
            // the git executable is checked before the first job (a missing or too old git opens the Preferences)
            gitCheck.executeCommand(RepoLocator.create(executable.getGitExecutable()));
            final EdtTask edtTask = pending.work().perform();
            if (edtTask != null) {
                AppServices.runOnUiThread(() -> {
                    try {
                        edtTask.runInEdt(uiContext);
                    }
                    catch (RuntimeException e) {
                        ErrorReporter.getInstance().logError(pending.name() + ": ", e);
                    }
                });
            }
        }
        catch (AuthException e) {
            LOG.info(pending.name() + " cancelled");
        }
        catch (GitException2 e) {
            ErrorReporter.getInstance().log(pending.name() + " failed: " + e.getMessage() + (e.getDetail() != null ? "\n" + e.getDetail() : ""));
            ExceptionDialogs.showException(e, true, uiContext);
        }
        catch (RuntimeException e) {
            ErrorReporter.getInstance().logError(pending.name() + ": ", e);
            AppServices.runOnUiThread(() -> MessageBox.showError("dgClientException", "Command Failed",
                    "An internal error has occurred: " + e, null, false, uiContext));
        }
    }

    @FunctionalInterface
    private interface Work {
        @Nullable
        EdtTask perform() throws GitException2;
    }

    private record Pending(@NotNull String name, @NotNull Work work) {
    }
}
