/*
 * Exposes a BackgroundTask as a CommandProvider whose single command name is the task's repository
 * path. perform logs the task, runs it for that repository with the given branch, executor,
 * listener, result and cancel flag, and returns null. If the task throws GitException2, it is
 * scheduled again before the exception is rethrown.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class BackgroundTaskAdapter implements CommandProvider {
    final BackgroundTask task;

    BackgroundTaskAdapter(BackgroundTask task) {
        this.task = task;
    }

    @Override
    @NotNull
    public Set getCommandNames() {
        // A singleton set, so this provider always reports exactly one name.
        return Collections.singleton(task.repository.getPath());
    }

    @Override
    public EdtTask perform(@NotNull Object workBranch, @NotNull GitCommand2 executor,
                     @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancel)
            throws GitException2 {
        commandCategory.info("Performing " + task.description + " for " + task.repository);
        try {
            task.execute(task.repository, workBranch, executor, listener, result, cancel);
        } catch (GitException2 ex) {
            task.schedule();
            throw ex;
        }
        return null;
    }
}
