package norterex;

import org.jetbrains.annotations.NotNull;

// Run Task: runs the task the Tasks preferences select first on the repository and the selected files
public class RunTaskAction extends ActionBase {

    private final ActionScope scope;
    private final RepoEnvironment environment;
    private final TaskRegistry tasks;
    private final boolean allFiles;

    public RunTaskAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks) {
        this("Run Task", scope, environment, tasks, false);
    }

    // allFiles: the task runs on all the files the view shows
    protected RunTaskAction(@NotNull String text, @NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks, boolean allFiles) {
        super(text);
        this.scope = scope;
        this.environment = environment;
        this.tasks = tasks;
        this.allFiles = allFiles;
    }

    @Override
    protected boolean isEnabledNow() {
        return tasks.canRun(scope.getContext());
    }

    @Override
    protected void perform() {
        final ActionContext context = scope.getContext();
        if (tasks.canRun(context)) {
            tasks.runDefault(context, allFiles, environment);
        }
    }
}
