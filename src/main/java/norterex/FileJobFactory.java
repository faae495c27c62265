package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the selected files of a window's Files view: its git job runs in the window's job queue, then the
 * Files view is refreshed (also after a failure, which the queue shows).
 */
abstract class FileJobFactory implements ActionFactory {
    protected final RepoEnvironment environment;
    private final String text;

    protected FileJobFactory(@NotNull RepoEnvironment environment, @NotNull String text) {
        this.environment = environment;
        this.text = text;
    }

    /** The commands of a job, run on the repository's client environment. */
    @FunctionalInterface
    protected interface Work {
        @Nullable
        EdtTask run(@NotNull RepoContext4 env, @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) throws GitException2;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        if (repo == null || !(context instanceof SelectionModel)) {
            return null;
        }
        final List<GitFileChange> files = new ArrayList<>();
        for (Object file : getFiles((SelectionModel) context)) {
            if (file instanceof GitFileChange && applies((GitFileChange) file)) {
                files.add((GitFileChange) file);
            }
        }
        return files.isEmpty() ? null : () -> start(new RepoKey(repo.getPath()), files);
    }

    /** The files the action looks at: the selected ones. */
    @NotNull
    protected List getFiles(@NotNull SelectionModel selection) {
        return selection.getSelectedFiles();
    }

    /** Whether the action works on the file. */
    protected abstract boolean applies(@NotNull GitFileChange file);

    /** Asks what is needed, then submits the job for the files. */
    protected abstract void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files);

    protected final void submit(@NotNull RepoKey repo, @NotNull Work work) {
        environment.getGitContext().run(new CommandProvider() {
            @NotNull
            @Override
            public Set getCommandNames() {
                return RepoKeys.toNames(Collections.singleton(repo));
            }

            @Nullable
            @Override
            public EdtTask perform(@NotNull Object factory, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                                   @NotNull CommandResult result, @NotNull CancelFlag flag) throws GitException2 {
                try (RepoContext4 env = ((ClientEnvironmentFactory) factory).createClientEnvironment(repo)) {
                    return work.run(env, command.getMonitor(), result);
                }
                finally {
                    AppServices.runOnUiThread(() -> environment.getRefresher().refreshAll());
                }
            }
        }, new ActionLabel(text));
    }

    @NotNull
    static List<Range> paths(@NotNull List<GitFileChange> files) {
        final List<Range> paths = new ArrayList<>();
        for (GitFileChange file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Whether the file is in the Index or HEAD (a file added to the Index shows as untracked with an Index change). */
    static boolean isTracked(@NotNull GitFileChange file) {
        return file.getIndexChange() != null || file.getObjectKind() != ObjectKind.UNTRACKED && file.getObjectKind() != ObjectKind.IGNORED;
    }

    @NotNull
    static String count(@NotNull List<GitFileChange> files) {
        return files.size() == 1 ? "'" + files.get(0).getPath().getPath() + "'" : "the " + files.size() + " selected files";
    }
}
