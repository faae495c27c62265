/*
 * Lists the repository's linked worktrees and lets the user pick one. It returns a Step that
 * removes that worktree; then, on the UI thread, the Step reopens the main worktree if the removed
 * one is the repository shown, and drops it from the repositories tree. worktrees feeds both the
 * enablement check and the dialog's choices, so the action is offered only when at least one
 * linked worktree exists.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Remove Worktree: {@code git worktree remove <path>} of one of the repository's linked worktrees (WorktreeState). */
public final class RemoveWorktreeFactory extends RepoJobFactory {
    private final RepositoryManager repositories;

    public RemoveWorktreeFactory(@NotNull ActionEnvironment environment, @NotNull RepositoryManager repositories) {
        super((RepoEnvironment) environment, "Remove Worktree...");
        this.repositories = repositories;
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !worktrees(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<String> values = new JobDialog("sgWorktreeRemove", "Remove Worktree", "Choose the worktree to remove; its local changes must have been committed.", "Remove", ui)
                .choice("Worktree:", worktrees(repo), 0).ask();
        // values is null when the dialog is cancelled; otherwise values.get(0) is one of the path
        // strings built by worktrees.
        return values == null ? null : (env, monitor) -> {
            // The main worktree is the parent of the common git directory, worked out before
            // removeWorktree runs.
            final Path main = ConfigFiles.getCommonDir(env.getRepoConfig().getGitDir()).getParent();
            env.worktree().removeWorktree(Path.of(values.get(0)), monitor);
            if (Path.of(values.get(0)).equals(repo.getPath())) { // the window leaves the removed worktree for the main one
                AppServices.runOnUiThread(() -> MainWindow.of(ui.getShell()).openRepository(main));
            }
            AppServices.runOnUiThread(() -> { // it leaves the repositories list, as with Prune Worktrees
                // findRepository can return null when the tree has no entry for this path; then
                // nothing is removed from the list.
                final RepoRef2 removed = repositories.getTree().findRepository(Path.of(values.get(0)));
                if (removed != null) {
                    repositories.getTree().removeRepositories(Set.of(removed), Set.of());
                }
            });
            return null;
        };
    }

    /** The paths of the linked worktrees. */
    @NotNull
    private List<String> worktrees(@NotNull GitFlowContext repo) {
        final List<String> paths = new ArrayList<>();
        // A client environment is opened for each call and closed by try-with-resources. A null
        // WorktreeState leaves the list empty.
        try (RepoContext4 env = environment.getEnvironment().createClientEnvironment(repo.getRepoKey())) {
            final WorktreeState state = WorktreeState.forRepository(env.getRepoConfig());
            if (state != null) {
                state.getRefs().forEach(path -> paths.add(path.toString()));
            }
        }
        return paths;
    }
}
