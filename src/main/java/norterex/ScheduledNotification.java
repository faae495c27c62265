/*
 * Ties a waiting background task to a notification: activate marks the task as waiting in
 * TaskStatus and shows the notice, and cancel closes it and clears that mark. The description ends
 * with two links whose keys come back through linkActivated, which starts or cancels the task.
 * When cancel reports the task finished and notifyOnFinish is set, a second notice is shown whose
 * id has .finished appended.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The notice that a background task waits for its repository to become inactive, with links to run or cancel it now. */
final class ScheduledNotification extends Notification implements PendingJob {
    private static final String RUN_NOW = "runNow";
    private static final String CANCEL = "cancel";

    private final BackgroundTask task;
    /**
     * Kept here as well as passed to the superclass, because the TaskStatus calls and
     * FinishedNotice read it too.
     */
    private final String id;
    private final String title;
    private final boolean notifyOnFinish;
    private final TaskStatus taskStatus;
    private final NotificationCenter center;

    ScheduledNotification(@NotNull BackgroundTask task, @NotNull String id, @Nullable String categoryId, @NotNull String title,
                          @NotNull Severity severity, @NotNull NotificationCenter center, boolean notifyOnFinish,
                          @NotNull TaskStatus taskStatus) {
        super(id, categoryId, title, severity, null, true, center);
        this.task = task;
        this.id = id;
        this.title = title;
        this.notifyOnFinish = notifyOnFinish;
        this.taskStatus = taskStatus;
        this.center = center;
    }

    @Override
    public void activate() {
        taskStatus.setWaiting(id, title, true);
        show();
    }

    @Override
    public void cancel(boolean finished) {
        close();
        taskStatus.setWaiting(id, title, false);
        // A finish notice appears only when the caller reports completion and the notification was
        // created with notifyOnFinish.
        if (finished && notifyOnFinish) {
            new FinishedNotice().show();
        }
    }

    @Override
    public void describe(@NotNull DescriptionBuilder description) {
        description.append("The " + task.description + " for " + PathUtils.toPathString(task.repository.getPath())
                + " will run once the repository is no longer in use.");
        description.newLines(2);
        addLink("Run Now", RUN_NOW, description);
        description.append("  ");
        addLink("Cancel", CANCEL, description);
    }

    @Override
    public void linkActivated(@NotNull String key) {
        // Run Now only starts the task, while Cancel also clears the task's waiting mark in
        // TaskStatus; other keys are ignored.
        if (RUN_NOW.equals(key)) {
            task.start();
        } else if (CANCEL.equals(key)) {
            task.cancel();
            taskStatus.setWaiting(id, title, false);
        }
    }

    private final class FinishedNotice extends Notification {
        FinishedNotice() {
            super(id + ".finished", null, title, Severity.INFO, null, true, center);
        }

        @Override
        public void describe(@NotNull DescriptionBuilder description) {
            description.append("The " + task.description + " for " + PathUtils.toPathString(task.repository.getPath()) + " has finished.");
        }

        @Override
        public void linkActivated(@NotNull String key) {
        }
    }
}
