package norterex;

import org.jetbrains.annotations.NotNull;

// Tasks: the list of the user's tasks; the chosen one runs on the repository and the selected files
public class TaskListAction extends ActionBase {

    private final ActionScope scope;
    private final RepoEnvironment environment;
    private final TaskRegistry tasks;
    private final boolean allFiles;

    public TaskListAction(@NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks) {
        this("Tasks...", scope, environment, tasks, false);
    }

    // allFiles: the task runs on all the files the view shows
    protected TaskListAction(@NotNull String text, @NotNull ActionScope scope, @NotNull RepoEnvironment environment, @NotNull TaskRegistry tasks, boolean allFiles) {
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
            run(tasks, context, allFiles, environment);
        }
    }

    // the step on the tasks: the chosen one runs
    protected void run(@NotNull TaskRegistry tasks, @NotNull ActionContext context, boolean allFiles, @NotNull RepoEnvironment environment) {
        tasks.chooseAndRun(context, allFiles, environment);
    }
}
