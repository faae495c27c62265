package norterex;

import org.jetbrains.annotations.NotNull;

// Run Task of the Changes panel: the task selected first runs on all the files the Changes list shows
public final class ChangesRunTaskAction extends RunTaskAction {

    public ChangesRunTaskAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks) {
        super("Run Task on Changes", scope, environment, tasks, true);
    }
}
