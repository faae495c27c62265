/*
 * Runs git reset on one repository as a background operation. executeOnRepository sets the result
 * text and calls a private command wrapper that builds the argument list. It reports the whole
 * repository as changed afterwards, even when the command throws. The constructor keeps only the
 * repository, commit and mode.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets HEAD (the current branch) to a commit, `git reset --mixed|--hard|--soft <commit>`, and reports the
 * repository as changed.
 */
final class ResetJob extends SingleRepoOperation {

    private final CommitId commit;
    private final ResetMode mode;

    ResetJob(boolean detached, @NotNull RepoKey repo, @NotNull CommitId commit, @NotNull ResetMode mode, boolean refresh,
             @Nullable Object jobSupport, @NotNull RepoEnvironment context, @Nullable Object historySupport, @NotNull UiContext ui) {
        super(repo);
        this.commit = commit;
        this.mode = mode;
    }

    @Nullable
    @Override
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        result.setText("Resetting to " + commit.getHash());
        try {
            new Reset(environment.getRepoKey(), environment).reset(commit, mode, task.getMonitor());
        } finally {
            // In finally, so the views refresh after a failed or partial reset too; TreeNode.FULL
            // covers the whole repository.
            listener.notifyChanged(path, TreeNode.FULL, true);
        }
        return null;
    }

    private static final class Reset extends PathspecCommand {
        Reset(@NotNull RepoKey repo, @NotNull ProcessRunner2 runner) {
            super(repo, runner);
        }

        void reset(@NotNull CommitId commit, @NotNull ResetMode mode, @NotNull ProgressMonitor3 monitor) throws GitException2 {
            List<String> args = new ArrayList<>();
            // ResetMode.wt maps to --hard and index to --soft; any other mode gives --mixed. E.g.
            // mode index with hash abc runs "reset --soft abc --".
            args.add(mode == ResetMode.wt ? "--hard" : mode == ResetMode.index ? "--soft" : "--mixed");
            args.add(commit.getHash());
            // The trailing "--" ends the revisions with no paths after it, so the hash is never
            // taken as a file name.
            args.add("--");
            execute("reset", args, monitor);
        }
    }
}
