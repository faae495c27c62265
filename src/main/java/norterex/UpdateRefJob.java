package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Sets a ref to a commit (`git update-ref`), as when a ref is dragged onto another commit in the Log. */
final class UpdateRefJob extends SingleRepoOperation {
    private final BranchName ref;
    private final CommitId commit;

    UpdateRefJob(@NotNull BranchName ref, @NotNull CommitId commit, @NotNull RepoKey repoKey) {
        super(repoKey);
        this.ref = ref;
        this.commit = commit;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        environment.getRefUpdater().updateRef(ref, commit, "update-ref: set " + ref.getName() + " to " + commit.getHash(), task.getMonitor());
        return null;
    }
}
