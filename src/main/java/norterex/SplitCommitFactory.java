package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Split Commit: a rebase that stops at the selected commit with HEAD at its parent and the commit's changes in the working
 * tree, to be committed in parts before Continue Rebase.
 */
public class SplitCommitFactory extends HistoryJobFactory {
    private final boolean split;

    public SplitCommitFactory(@NotNull RepoEnvironment environment) {
        this(environment, "Split Commit", true);
    }

    SplitCommitFactory(@NotNull RepoEnvironment environment, @NotNull String text, boolean split) {
        super(environment, text);
        this.split = split;
    }

    @NotNull
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        return RebaseInteractiveCommand.createEdit(repo.getRepoKey(), commits.get(0), split, environment, environment.getConfirmationHandler());
    }
}
