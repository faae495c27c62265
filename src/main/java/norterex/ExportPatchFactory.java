/*
 * Builds the Export Patch action. create collects commits from a SelectionModel context, or HEAD
 * when none are selected. It returns null when there is nothing to export, so FactoryAction keeps
 * the action disabled. The returned Runnable asks for a directory and hands the CommandProvider
 * from export to the git context, which runs `git format-patch` in a client environment of the one
 * repository. Commits pass from create to export oldest first, and export reorders them on the
 * command line.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Export Patch (EXPORT_PATCH): the selected commits (the Log's; else HEAD) as patch files in a chosen directory, as `git format-patch` writes them. */
public final class ExportPatchFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;

    public ExportPatchFactory(@NotNull RepoEnvironment environment) {
        this.environment = environment;
    }

    @NotNull
    @Override
    public String getText() {
        return "Export Patch...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // The context must be a selection model that has a repository context; otherwise the
        // action does not apply.
        if (!(context instanceof SelectionModel model) || model.getContext(false) == null) {
            return null;
        }
        final GitFlowContext state = model.getContext(false);
        final List<CommitId> commits = new ArrayList<>();
        for (Object item : model.getCommits(false, false)) {
            commits.add(0, ((TreeItem) item).getCommitId()); // oldest first
        }
        // With nothing selected in the Log, the head commit is used; with no head either, create
        // returns null.
        if (commits.isEmpty() && state.getHeadCommit() != null) {
            commits.add(state.getHeadCommit());
        }
        return commits.isEmpty() ? null : () -> {
            final DirectoryDialog dialog = new DirectoryDialog(environment.getUiContext().getShell());
            dialog.setText(getText());
            // open returns null when the dialog is cancelled, and then nothing is run.
            final String dir = dialog.open();
            if (dir != null) {
                environment.getGitContext().run(export(new RepoKey(state.getPath()), commits, Path.of(dir)), new ActionLabel("Export Patch"));
            }
        };
    }

    /** `git format-patch` of the commits (oldest first) into {@code dir}, numbered in that order. */
    @NotNull
    static CommandProvider export(@NotNull RepoKey repo, @NotNull List<CommitId> commits, @NotNull Path dir) {
        return new CommandProvider() {
            @NotNull
            @Override
            public Set getCommandNames() {
                return RepoKeys.toNames(Collections.singleton(repo));
            }

            @Nullable
            @Override
            public EdtTask perform(@NotNull Object factory, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result,
                                   @NotNull CancelFlag flag) throws GitException2 {
                // format-patch numbers the commits from the last given: newest first gives 0001 to the oldest, as for a range
                final List<String> args = new ArrayList<>(List.of("--no-walk=unsorted", "-o", dir.toString()));
                // Inserting each hash at index 3, right after the output directory, reverses the
                // list: commits A, B, C (oldest first) end up as C, B, A.
                for (CommitId commit : commits) {
                    args.add(3, commit.getHash());
                }
                if (commits.size() == 1) {
                    args.add(0, "-1"); // one revision alone means "since it"
                }
                final ByteArrayOutputStream err = new ByteArrayOutputStream();
                // The factory passed to perform must be a ClientEnvironmentFactory. The
                // environment is closed when the process ends or fails. Standard output is thrown
                // away, and standard error is kept for the exception message.
                try (RepoContext4 env = ((ClientEnvironmentFactory) factory).createClientEnvironment(repo)) {
                    final int exitCode = env.runProcess("format-patch", env.getPath(), null, new ByteArrayOutputStream(), err, InputStream.nullInputStream(), true, null,
                                                        flag, (d, c) -> {
                            }, args.toArray(new String[0]));
                    if (exitCode != 0) {
                        throw new GitException2("git format-patch failed (exit code " + exitCode + ").", err.toString(StandardCharsets.UTF_8));
                    }
                }
                return null;
            }
        };
    }
}
