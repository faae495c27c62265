package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Rewrite History: the interactive rebase of the current branch from the selected commit on, arranged in the "Rewrite History" dialog. */
public final class InteractiveRebaseAction extends HistoryJobFactory {

    public InteractiveRebaseAction(@NotNull RepoEnvironment environment) {
        super(environment, "Rewrite History...");
    }

    @NotNull
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        return RebaseInteractiveCommand.createRebase(repo.getRepoKey(), commits.get(0), environment, RebaseJobs.settings(environment), environment, ui);
    }
}
