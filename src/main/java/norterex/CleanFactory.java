/*
 * Does all the asking on the UI thread before anything is removed: it asks for a mode, lists the
 * files with a dry run, and stops on an error or an empty list. It then asks the user to confirm
 * that list. Only after confirmation does it return a Step that runs the forced clean with the
 * same two flags in the environment the job provides.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Clean: lists what {@code git clean [-X] [-d] --dry-run} would remove for confirmation, then runs {@code git clean --force}. */
public final class CleanFactory extends RepoJobFactory {
    /**
     * The order carries meaning, because the index encodes two flags: ignored is index 2 or more,
     * and folders is any odd index. Reordering these labels changes what gets removed.
     */
    private static final List<String> MODES = List.of("Untracked files", "Untracked files and folders", "Ignored files", "Ignored files and folders");

    public CleanFactory(@NotNull ActionEnvironment environment) {
        super((RepoEnvironment) environment, "Clean...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<String> values = new JobDialog("sgClean", "Clean", "Choose what to remove from the working tree.", "Preview", ui)
                .choice("Remove:", MODES, 0).ask();
        // A null answer ends the action without running anything.
        if (values == null) {
            return null;
        }
        // For example, "Ignored files and folders" is index 3, which gives ignored true and
        // folders true; "Untracked files and folders" is index 1, which gives ignored false and
        // folders true.
        final int mode = MODES.indexOf(values.get(0));
        final boolean ignored = mode >= 2;
        final boolean folders = mode % 2 == 1;
        final List files;
        // The environment for the dry run is closed right after listing; the removal step later
        // gets its own environment from the job.
        try (RepoContext4 env = environment.getEnvironment().createClientEnvironment(repo.getRepoKey())) {
            files = new CleanCommand(env.getRepoKey(), env).dryRun(ignored, folders, ProgressMonitor3.NONE);
        }
        catch (GitException2 e) {
            MessageBox.show("sgClean", "Clean", "The files to remove could not be listed.", e.getMessage(), false, ui);
            return null;
        }
        if (files.isEmpty()) {
            MessageBox.showInfo("sgClean", "Clean", "There is nothing to remove.", null, false, ui);
            return null;
        }
        // Any result other than OK leaves the working tree untouched.
        if (new ListConfirmDialog(files, "sgCleanConfirm", "Clean", "Do you want to remove the following files?", "They can't be restored.", "Remove", ui).open() != ConfirmDialog.OK) {
            return null;
        }
        return (env, monitor) -> {
            // The flags are the ones captured from the dialog, so the removal runs the same mode
            // the user previewed.
            new CleanCommand(env.getRepoKey(), env).forceClean(ignored, folders, monitor);
            return null;
        };
    }
}
