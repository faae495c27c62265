/*
 * Offers the Rebase menu job only while HEAD is on a branch and no other operation is in progress.
 * When chosen, it asks for a target among the branches other than HEAD's, matches the answer to a
 * branch by exact name and hands that branch to RebaseJobs as a plain, non-interactive rebase. A
 * cancelled dialog or a name that matches no listed branch ends with no job.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Rebase: replays the current branch's own commits onto another branch (`git rebase <branch>`); a conflict stops it for Continue or Abort. */
public final class RebaseFactory extends HistoryJobFactory {

    public RebaseFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Rebase...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits) {
        return repo.getHeadBranch() != null && repo.getStateType() == RepositoryStateType.NONE;
    }

    @Nullable
    @Override
    protected CommandProvider createJob(@NotNull GitFlowContext repo, @NotNull List<CommitId> commits, @NotNull UiContext ui) {
        // head is non-null here because appliesTo already required a head branch before this job
        // could be offered.
        final BranchName head = repo.getHeadBranch();
        final List<BranchName> branches = repo.getRefs().getBranchState(true).stream().filter(branch -> !branch.equals(head)).collect(Collectors.toList());
        // The first other branch is the default; with no other branch the field starts empty.
        final List<String> values = new JobDialog("sgRebase", "Rebase", "Rebase the current branch '" + head.getName() + "' onto another branch.", "Rebase", ui)
                .text("Onto:", branches.isEmpty() ? "" : branches.get(0).getName(), branches.stream().map(BranchName::getName).collect(Collectors.toList())).ask();
        if (values == null) {
            return null;
        }
        // Typed text that names no listed branch gives null here and then an error message.
        final BranchName target = branches.stream().filter(branch -> branch.getName().equals(values.get(0))).findFirst().orElse(null);
        if (target == null) {
            MessageBox.showError("sgRebaseUnknownBranch", "Rebase", "There is no branch '" + values.get(0) + "'.", null, false, ui);
            return null;
        }
        // false selects RebaseOnto, a plain `git rebase <target>` of the current branch.
        return RebaseJobs.create(target, false, repo.getRepoKey(), environment, ui);
    }
}
