package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A submodule's branch dropped onto the parent's HEAD in the Log: checks the branch out in the submodule and commits the
 * submodule's new commit in the parent (`git checkout <branch>` there, then `git commit -o <submodule>` here).
 */
final class CommitJob implements AbortStep {
    private final RepoKey repository;
    private final Range submodule;
    private final BranchName branch;

    CommitJob(@NotNull RepoKey repository, @NotNull Range submodule, @NotNull BranchName branch) {
        this.repository = repository;
        this.submodule = submodule;
        this.branch = branch;
    }

    @NotNull
    @Override
    public Set getCommandNames() {
        return Set.of(CheckoutCommand.getName(), "commit");
    }

    @Nullable
    @Override
    public EdtTask perform(@NotNull Object factory, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result,
                           @NotNull CancelFlag cancel) throws GitException2 {
        final ClientEnvironmentFactory environments = (ClientEnvironmentFactory) factory;
        result.setText("Committing " + submodule.getPath() + " at " + branch.getName());
        try (RepoContext4 sub = environments.createClientEnvironment(RepoKey.forSubmodule(repository, submodule))) {
            sub.getCheckoutCommand().checkout(branch, null, false, false, true, command.getMonitor(), result);
        }
        try (RepoContext4 parent = environments.createClientEnvironment(repository)) {
            parent.getCommitCommand().commitFiles(List.of(submodule), "Update " + submodule.getPath() + " to " + branch.getName(), false, false, false,
                                                  command.getMonitor(), result);
        } finally {
            listener.notifyChanged(RefKeyPath.keyOf(repository.getPath(), Range.ROOT), TreeNode.FULL, true);
        }
        return null;
    }
}
