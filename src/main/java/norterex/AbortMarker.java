package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The git job runner of the main window ({@code RepoEnvironment.getGitContext()}): runs work in the background, one job
 * after the other, shows its progress, and runs what the job returns on the UI thread afterwards.
 */
public interface AbortMarker {

    /** Runs the task with the window's client-environment factory; the {@link EdtTask} it returns then runs on the UI thread. */
    void run(@NotNull ClientTask task);

    /** Runs the repository operation; the label names it in the progress display. */
    void run(@NotNull CommandProvider operation, @NotNull ActionLabel label);

    /** Runs the operation as {@code info} describes it (its name, its cancel flag, in the background without a progress dialog or not). */
    void submit(@NotNull CommandProvider operation, @NotNull TaskInfo info);

    /** Runs a job that works on its own (check out a file, open a compare, ...). */
    void submit(@NotNull BackgroundJob job);
}
