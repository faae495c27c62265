package norterex;

import org.jetbrains.annotations.NotNull;

// Tasks of the Changes panel: the list of the tasks; the chosen one runs on all the files the Changes list shows
public final class ChangesTaskListAction extends TaskListAction {

    public ChangesTaskListAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks) {
        super("Tasks on Changes...", scope, environment, tasks, true);
    }
}
