package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background task for a repository.
 * A background task is delayed until the repository is not active.
 */
public abstract class BackgroundTask {
 
    private static final Logger LOG = LoggerFactory.getLogger("norterex.backgroundTask");
 
    final RepoKey repository;
    private final TaskScheduler scheduler;
    private final TaskStatus taskStatus;
    final AbortMarker executor;
    private final NotificationCenter notifier;
    private final String taskKind;
    private final String title;
    private final String notificationTitle;
    final String description;
    private final boolean notifyOnFinish;
 
    private boolean started;
 
    /**
     * The attached notification job, if any.
     */
    private PendingJob pendingJob;
 
    private Runnable pendingAction;
 
    private boolean cancelledFlag;
 
    protected BackgroundTask(@NotNull RepoKey repository,
                             @NotNull AbortMarker executor,
                             @NotNull TaskScheduler scheduler,
                             @NotNull TaskStatus taskStatus,
                             @NotNull NotificationCenter notifier,
                             @NotNull String taskKind,
                             @NotNull String title,
                             @NotNull String notificationTitle,
                             @NotNull String description,
                             boolean notifyOnFinish) {
        this.repository = repository;
        this.executor = executor;
        this.scheduler = scheduler;
        this.taskStatus = taskStatus;
        this.notifier = notifier;
        this.taskKind = taskKind;
        this.title = title;
        this.notificationTitle = notificationTitle;
        this.description = description;
        this.notifyOnFinish = notifyOnFinish;
    }
 
    public final synchronized void schedule() {
        Path path = repository.getPath();
        LOG.info("Scheduling " + description + " and notification for " + path);
 
        if (pendingJob == null) {
            String id = title + "-" + PathUtils.toPathString(repository.getPath());
            attach(new ScheduledNotification(this, id, null, notificationTitle, Severity.INFO,
                    notifier, notifyOnFinish, taskStatus));
        }
 
        if (pendingAction == null) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    boolean canceled;
                    try {
                        canceled = shouldRun(repository, null);
                    } catch (GitException2 ex) {
                        LOG.error(ex.getMessage(), ex);
                        return;
                    }
                    if (!canceled) {
                        LOG.info("Delaying " + description + " for " + repository);
                        return;
                    }
 
                    start();
                }
            };
            scheduler.schedule(path, pendingAction, TriggerType.deactivated);
        }
    }
 
    public final synchronized void cancel() {
        detach();
        cancelledFlag = true;
    }
 
    private synchronized void attach(@NotNull PendingJob pendingJob) {
        Check.check(this.pendingJob == null);
 
        this.pendingJob = pendingJob;
        pendingJob.activate();
    }
 
    final synchronized void detach() {
        if (pendingJob != null) {
            pendingJob.cancel(false);
            pendingJob = null;
        }
    }
 
    final synchronized void start() {
        if (started || cancelledFlag) {
            return;
        }
 
        final BackgroundTaskAdapter command = new BackgroundTaskAdapter(this);
 
        LOG.info("Starting " + description + " for " + repository);
 
        started = true;
        detach();
 
        executor.run(command, new ActionLabel(taskKind));
    }
 
    /**
     * Should the task be run now?
     *
     * @param repository the repository for which the task should run
     * @param context    the UI source for interaction, can be null
     * @return true, if the task may be started now
     * @throws GitException2 if this could not be determined
     */
    protected abstract boolean shouldRun(@NotNull RepoKey repository, @Nullable UiContext context) throws GitException2;
 
    /**
     * Executes the task.
     *
     * @param repository the repository
     * @param hash       the object to work with
     * @param executor   the command to use
     * @param listener   callback for command events
     * @param result     the command result
     * @param cancel     a flag to cancel the task
     * @throws GitException2 if the task fails
     */
    protected abstract void execute(@NotNull RepoKey repository,
                                    @NotNull Object hash,
                                    @NotNull GitCommand2 executor,
                                    @NotNull CommandListener2 listener,
                                    @NotNull CommandResult result,
                                    @NotNull CancelFlag cancel) throws GitException2;
 
    /**
     * The description for this task that is used in messages.
     *
     * @param repository the repository for which the task should run
     * @param hash       the description builder to work with
     * @return the description
     */
    protected abstract String getDescription(@NotNull RepoKey repository, @NotNull DescriptionBuilder hash);
 
}
