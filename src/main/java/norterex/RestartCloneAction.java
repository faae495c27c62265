/*
 * Runs as a repository operation: it fetches from origin, lets git point origin's remote HEAD at
 * the remote's default branch, reads that ref, and checks the branch out as a tracking branch.
 * Listeners are notified from within the operation, and the returned task notifies the optional
 * service context afterwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Restarts a clone that was interrupted: fetches again from `origin` and checks out the remote's default branch.
 */
final class RestartCloneAction extends SingleRepoOperation {
    private static final String ORIGIN = "origin";

    @Nullable
    private final ServiceContext context;

    RestartCloneAction(@NotNull GitFlowContext repository, @Nullable ServiceContext context) {
        super(repository.getRepoKey());
        this.context = context;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        ProgressMonitor3 monitor = task.getMonitor();
        // The fetch comes first so that the remote-tracking refs exist for set-head and the
        // checkout.
        new RemoteFetchCommand(environment.getRepoKey(), environment).fetch(new RemoteName(ORIGIN), null, false, false, false, 0, monitor, result);
        Git git = new Git(environment.getRepoKey(), environment);
        // `git remote set-head origin --auto` asks the remote for its default branch and points
        // refs/remotes/origin/HEAD at it, which defaultBranch then reads.
        git.run("remote", monitor, "set-head", ORIGIN, "--auto");
        String branch = defaultBranch(environment.getRepoConfig());
        // When origin has no usable HEAD, the fetched refs stay but nothing is checked out.
        if (branch != null) {
            result.setText("Checking out " + branch);
            // -B creates the local branch, or resets an existing branch of that name to the remote
            // branch; --track makes the remote branch its upstream.
            git.run("checkout", monitor, "-B", branch, "--track", Constants.R_REMOTES + ORIGIN + "/" + branch);
        }
        listener.notifyChanged(path, TreeNode.FULL, true);
        RepoKey repo = path.getRepo();
        // Runs later with the UI context; without a service context it does nothing.
        return ui -> {
            if (context != null) {
                context.notifyChanged(repo, Range.ROOT);
            }
        };
    }

    /** The branch `refs/remotes/origin/HEAD` points to, without the remote prefix. */
    @Nullable
    private static String defaultBranch(@NotNull RepoConfig config) throws GitException2 {
        try {
            Ref head = config.getRepository().exactRef(Constants.R_REMOTES + ORIGIN + "/" + Constants.HEAD);
            // A missing or non-symbolic remote HEAD gives no branch.
            if (head == null || !head.isSymbolic()) {
                return null;
            }
            String target = head.getTarget().getName();
            String prefix = Constants.R_REMOTES + ORIGIN + "/";
            // A target of refs/remotes/origin/main gives "main"; a target outside origin's
            // namespace gives null.
            return target.startsWith(prefix) ? target.substring(prefix.length()) : null;
        } catch (java.io.IOException e) {
            throw new GitException2(e);
        }
    }

    private static final class Git extends PathspecCommand {
        Git(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
            super(repoKey, runner);
        }

        void run(@NotNull String command, @NotNull ProgressMonitor3 monitor, @NotNull String... args) throws GitException2 {
            List<String> options = new ArrayList<>(Arrays.asList(args));
            execute(command, options, monitor);
        }
    }
}
