package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmed to prune the obsolete worktrees: runs `git worktree prune` and removes them from the repositories view.
 */
final class PruneWorktreesConfirmation extends AbstractTask {

    private final PruneWorktreesHandler handler;
    private final GitFlowContext worktree;
    private final Set worktrees;

    PruneWorktreesConfirmation(@NotNull PruneWorktreesHandler handler, @NotNull GitFlowContext worktree, @NotNull Set worktrees) {
        this.handler = handler;
        this.worktree = worktree;
        this.worktrees = worktrees;
    }

    @Override
    protected void execute() {
        handler.action.pruneWorktrees(worktree.getRepoKey(), worktrees);
    }
}
