package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** `git rebase` of a branch onto its upstream (or onto another commit). */
final class RebaseHelper {
    private RebaseHelper() {
    }

    /**
     * Rebases {@code branch} onto {@code upstream} (or onto {@code onto}, taking the commits since {@code upstream}).
     *
     * @param allowConflicts if true, stopping with conflicts is no error: the rebase stays in progress and the
     *                       monitor is told ({@link ProgressMonitor3#onDone()}); else it fails
     * @param forkPoint      use `--fork-point`, so commits the upstream dropped by a rewrite are not replayed
     */
    static void rebase(@NotNull BranchName branch, @Nullable BranchName onto, @NotNull BranchName upstream, boolean allowConflicts, boolean forkPoint,
                       @NotNull ProgressMonitor3 monitor, @NotNull RepoContext4 context, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag)
            throws GitException2 {
        List<String> args = new ArrayList<>();
        if (forkPoint) {
            args.add("--fork-point");
        }
        if (onto != null) {
            args.add("--onto");
            args.add(onto.getFullName());
        }
        args.add(upstream.getFullName());
        args.add(branch.getName());
        result.setText("Rebasing " + branch.getName() + " onto " + (onto != null ? onto : upstream).getName());
        int exitCode = new Rebase(context.getRepoKey(), context).run(args, monitor, allowConflicts, cancelFlag);
        if (exitCode != 0) {
            monitor.onDone();
        }
    }

    private static final class Rebase extends PathspecCommand {
        Rebase(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
            super(repoKey, runner);
        }

        int run(@NotNull List<String> args, @NotNull ProgressMonitor3 monitor, boolean allowConflicts, @NotNull CancelFlag cancelFlag) throws GitException2 {
            return execute("rebase", args, new GitMessageHandler(monitor, null, true), true, null, allowConflicts ? new int[]{1} : new int[0], cancelFlag);
        }
    }
}
