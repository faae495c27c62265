package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Move Commit Up (after its child) or Down (before its parent) in the current branch, by a rebase. */
public final class ContextMoveCommitFactory extends HistoryJobFactory {
    private final boolean down;

    public ContextMoveCommitFactory(boolean down, @NotNull RepoEnvironment environment) {
        super(environment, down ? "Move Commit Down" : "Move Commit Up");
        this.down = down;
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return super.appliesTo(repo, commits) && (down || !commits.get(0).equals(repo.getHeadCommit()));
    }

    @NotNull
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        return rewrite(repo, commits, down, RewriteCommits.move(down), ui);
    }
}
