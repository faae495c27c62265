package norterex;

import org.jetbrains.annotations.NotNull;

/** Replaces a branch's own commits by fresh copies on top of its upstream: a rebase that does not look for a fork point. */
final class CommitReplacer {
    private final RepoContext4 context;

    CommitReplacer(@NotNull RepoContext4 context) {
        this.context = context;
    }

    void replaceCommits(@NotNull BranchName branch, @NotNull BranchName upstream, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        RebaseHelper.rebase(branch, null, upstream, true, false, monitor, context, CommandResult.DEFAULT, CancelFlag.NONE);
        new RebaseFinisher(context).finish();
    }
}
