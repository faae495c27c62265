/*
 * Runs user-defined shell tasks kept as "name = command line" lines. canRun enables the actions.
 * runDefault picks a task by its saved default name, and chooseAndRun picks one through a list
 * dialog. Both end in run, which expands the placeholders and submits a background job. The job
 * runs the shell in the repository root, turns a failure into an error, and otherwise refreshes
 * the views and shows the output on the UI side.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's tasks of the Preferences' Tasks page ("name = command line"): each runs in a shell in the repository's root, with
 * ${repositoryRootPath} and ${files} (the files it is run on) replaced; the output shows afterwards, a failure as an error.
 */
public final class TaskRegistry {

    private final ExecutionPlanStore tasks;
    private final TaskSelector selector;

    public TaskRegistry(@NotNull ViewSettings settings) {
        tasks = new ExecutionPlanStore(settings);
        selector = new TaskSelector(settings);
    }

    // whether a task can run on the context: it has a repository, and there are tasks
    public boolean canRun(@Nullable ActionContext context) {
        // A null context, a context without a repository, or an empty task list disables the task
        // actions.
        return context != null && context.getRepoRef() != null && !tasks.getTasks().isEmpty();
    }

    // runs the task "Run Task" selects first (else the first one)
    public void runDefault(@NotNull ActionContext context, boolean allFiles, @NotNull RepoEnvironment environment) {
        final List<String> lines = tasks.getTasks();
        final String name = selector.getDefaultTask();
        for (String line : lines) {
            // Matching uses the trimmed name; with no saved default, name is null and equals never
            // matches, so the first line runs.
            if (nameOf(line).equals(name)) {
                run(line, context, allFiles, environment);
                return;
            }
        }
        // With no tasks at all, nothing runs.
        if (!lines.isEmpty()) {
            run(lines.get(0), context, allFiles, environment);
        }
    }

    // opens the list of the tasks; the chosen one runs
    public void chooseAndRun(@NotNull ActionContext context, boolean allFiles, @NotNull RepoEnvironment environment) {
        final List<String> lines = tasks.getTasks();
        final int index = new ItemListDialog("dgTaskList", "Tasks", "The task to run:", lines, null, "Run", environment.getUiContext()).choose();
        // Only an index of 0 or more counts as a chosen line.
        if (index >= 0) {
            run(lines.get(index), context, allFiles, environment);
        }
    }

    // allFiles: the task gets all files the view shows, else its selected ones
    private static void run(@NotNull String line, @NotNull ActionContext context, boolean allFiles, @NotNull RepoEnvironment environment) {
        final RepoRef repository = context.getRepoRef();
        if (repository == null) {
            return;
        }
        final String name = nameOf(line);
        // The command is the text after the first '=', trimmed, and a line without '=' is used
        // whole. Files come only from a SelectionModel context, chosen by allFiles; other contexts
        // give an empty list, so ${files} expands to nothing.
        final String command = expand(line.indexOf('=') >= 0 ? line.substring(line.indexOf('=') + 1).trim() : line, repository.getPath(),
                                      context instanceof SelectionModel selection ? allFiles ? selection.getFiles() : selection.getSelectedFiles() : List.of());
        environment.getGitContext().submit(new BackgroundJob() {
            @Override
            protected EdtTask perform(@NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                final String output;
                final int exitCode;
                try {
                    // cmd /c on Windows and sh -c elsewhere hand the whole line to a shell;
                    // merging stderr into stdout leaves one stream to read.
                    final Process process = new ProcessBuilder(Platform.isWindows() ? List.of("cmd", "/c", command) : List.of("sh", "-c", command))
                            .directory(repository.getPath().toFile()).redirectErrorStream(true).start();
                    // The output is read completely before waitFor, so the process never blocks on
                    // a full pipe that nobody drains.
                    output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset()).trim();
                    exitCode = process.waitFor();
                }
                catch (IOException e) {
                    throw new GitException2("Could not run the task '" + name + "': " + e.getMessage(), e);
                }
                catch (InterruptedException e) {
                    // Restores the thread's interrupt flag before turning the interruption into a
                    // task error.
                    Thread.currentThread().interrupt();
                    throw new GitException2("The task '" + name + "' was interrupted.", e);
                }
                if (exitCode != 0) {
                    // A nonzero exit reports the collected output as the error's detail.
                    throw new GitException2("The task '" + name + "' failed (exit code " + exitCode + ").", output);
                }
                // The returned task runs afterwards on the UI side: it refreshes every view, then
                // shows the output, or no detail when the output is empty.
                return ui -> {
                    environment.getRefresher().refreshAll();
                    MessageBox.showInfo("dgTaskFinished", "Run Task", "The task '" + name + "' has finished.", output.isEmpty() ? null : output, false, ui);
                };
            }
        });
    }

    @NotNull
    private static String expand(@NotNull String command, @NotNull Path root, @NotNull List<?> files) {
        final List<String> quoted = new ArrayList<>();
        for (Object file : files) {
            // Entries that aren't FileChange objects are skipped.
            if (file instanceof FileChange change) {
                final String path = change.getPath().getPath();
                // On Windows a path is wrapped in double quotes; elsewhere it is wrapped in single
                // quotes with each ' turned into '\'' so that it's becomes 'it'\''s'.
                quoted.add(Platform.isWindows() ? "\"" + path + "\"" : "'" + path.replace("'", "'\\''") + "'");
            }
        }
        // Every occurrence of each placeholder is replaced literally; "lint ${files}" with a.c and
        // b.c becomes lint 'a.c' 'b.c' on a non-Windows shell.
        return command.replace("${repositoryRootPath}", root.toString()).replace("${files}", String.join(" ", quoted));
    }

    @NotNull
    private static String nameOf(@NotNull String line) {
        final int index = line.indexOf('=');
        return (index >= 0 ? line.substring(0, index) : line).trim();
    }
}
