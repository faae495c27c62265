package norterex;

import java.util.ArrayDeque;

import com.miratra.norterex.CommandStats;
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
    public void run(@NotNull ClientTask task) { // a look at the repositories before the task's questions: no progress dialog beside them
        final String name = task.getClass().getSimpleName().replaceAll("\\$\\$Lambda.*", "");
        enqueue(name, new TaskInfo(name, CancelSource.create(true)).setBackground(true), (result, cancel) -> task.run(environments, result, cancel, uiContext));
    }

    @Override
    public void run(@NotNull CommandProvider operation, @NotNull ActionLabel label) {
        runOperation(operation, label, null);
    }

    @Override
    public void submit(@NotNull CommandProvider operation, @NotNull TaskInfo info) {
        runOperation(operation, info, info);
    }

    private void runOperation(@NotNull CommandProvider operation, @NotNull CommandSpec label, @Nullable TaskInfo info) {
        enqueue(label.getName(), info, (result, cancel) -> {
            // the job's commands and their output go to the output view; its result dialog, if any, comes after the job
            final CommandOutputTarget target = output != null ? output.startCommand(label) : null;
            GitException2 failure = null;
            try {
                return operation.perform(environments, new GitCommand2(target != null ? target : ProgressMonitor3.DEFAULT), listener,
                                         result, cancel);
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
        enqueue(job.getClass().getSimpleName(), null, (result, cancel) -> job.run(result, cancel));
    }

    private void enqueue(@NotNull String name, @Nullable TaskInfo info, @NotNull Work work) {
        synchronized (queue) {
            queue.add(new Pending(name, info, work));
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
        CommandStats.countOperation(pending.name());
        // a job in the background (TaskInfo) runs without the progress dialog, whose Cancel ends the job's git processes
        final CancelSource cancel = pending.info() != null ? pending.info().getCancelSource() : CancelSource.create(true);
        final JobProgress progress = pending.info() != null && pending.info().isBackground() ? null : new JobProgress(pending.name(), cancel, uiContext);
        GitProcessRunner.jobCancel.set(cancel);
        try {
            // the git executable is checked before the first job (a missing or too old git opens the Preferences)
            gitCheck.executeCommand(RepoLocator.create(executable.getGitExecutable()));
            final EdtTask edtTask = pending.work().perform(progress != null ? progress : CommandResult.NONE, cancel);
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
            // a closed window's job (its repository may be gone with it) is only logged
            AppServices.runOnUiThread(() -> {
                if (uiContext.getShell() == null || !uiContext.getShell().isDisposed()) {
                    MessageBox.showError("dgClientException", "Command Failed", "An internal error has occurred: " + e, null, false, uiContext);
                }
            });
        }
        finally {
            GitProcessRunner.jobCancel.remove();
            if (progress != null) {
                progress.close();
            }
        }
    }

    @FunctionalInterface
    private interface Work {
        @Nullable
        EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2;
    }

    private record Pending(@NotNull String name, @Nullable TaskInfo info, @NotNull Work work) {
    }
}
