package norterex;

import org.jetbrains.annotations.NotNull;

// Run Task: runs the task the Tasks preferences select first on the repository and the selected files
public class RunTaskAction extends TaskListAction {

    public RunTaskAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks) {
        this("Run Task", scope, environment, tasks, false);
    }

    // allFiles: the task runs on all the files the view shows
    protected RunTaskAction(@NotNull String text, @NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks, boolean allFiles) {
        super(text, scope, environment, tasks, allFiles);
    }

    @Override
    protected void run(@NotNull TaskRegistry tasks, @NotNull ActionContext context, boolean allFiles, @NotNull RepoEnvironment environment) {
        tasks.runDefault(context, allFiles, environment);
    }
}
