/*
 * Lists a chosen stash's files at once, outside any job, through a short-lived client environment,
 * then shows them in a list dialog. A Git failure shows an error box instead.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Show Stash: lists the files a stash changes (its Index and untracked files folded in), {@code git stash show --include-untracked}. */
public final class StashShowFactory extends StashJobFactory {
    public StashShowFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Show Stash...");
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<Object> values = ask(repo, "Show Stash", "Show", ui);
        if (values == null) {
            return null;
        }
        final StashEntry stash = (StashEntry) values.get(0);
        final List<String> files;
        // try-with-resources closes the client environment even when show throws.
        try (RepoContext4 env = environment.getEnvironment().createClientEnvironment(repo.getRepoKey())) {
            // The NONE monitor means this call shows no progress and offers no cancel.
            files = env.stashCommand().show(stash.getCommitId(), ProgressMonitor3.NONE);
        }
        catch (GitException2 e) {
            MessageBox.show("sgStashShow", "Show Stash", "The files of " + stash.getName() + " could not be listed.", e.getMessage(), false, ui);
            return null;
        }
        new ListConfirmDialog(files, "sgStashShow", "Show Stash", stash.getName() + ": " + stash.getMessage(), null, "Close", ui).open();
        return null; // showing runs no job
    }
}
