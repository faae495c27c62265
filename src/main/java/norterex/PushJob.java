package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes a local branch to the remote branch it tracks (`git push <remote> <branch>:<target>`), e.g. after the branch was
 * dropped onto that remote branch in the Log. Without a tracked branch, the target is the same name on "origin".
 */
final class PushJob extends SingleRepoOperation {
    private final BranchName branch;
    private final boolean failOnRejection;
    private final boolean setUpstream;
    private final RepoEnvironment environment;

    /**
     * @param failOnRejection a rejected push fails the job (else it is a warning of the command)
     * @param setUpstream     a branch without a tracked branch tracks its target afterwards
     */
    PushJob(@NotNull RepoKey repository, @NotNull BranchName branch, boolean failOnRejection, boolean setUpstream, @NotNull RepoEnvironment environment) {
        super(repository);
        this.branch = branch;
        this.failOnRejection = failOnRejection;
        this.setUpstream = setUpstream;
        this.environment = environment;
    }

    /** The remote branch a push of the local {@code branch} goes to: the one it tracks, else "origin/&lt;name&gt;". */
    @NotNull
    static BranchName getTarget(@NotNull ReadableConfig config, @NotNull BranchName branch) {
        final String remote = config.getString("branch", branch.getName(), "remote");
        final String merge = config.getString("branch", branch.getName(), "merge");
        if (remote != null && !".".equals(remote) && merge != null && merge.startsWith(BranchName.HEADS)) {
            return BranchName.ofRemote(remote, merge.substring(BranchName.HEADS.length()));
        }
        return BranchName.ofRemote("origin", branch.getName());
    }

    @Nullable
    @Override
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        final ConfigStore2 config = context.getRepoConfig().getConfig();
        final BranchName target = getTarget(config, branch);
        final RemoteName remote = target.getRemoteName();
        final String name = target.getName().substring(remote.getName().length() + 1);
        result.setText("Pushing " + branch.getName() + " to " + target.getName());
        try {
            final PushResult pushed = context.getRemoteCommands().push(remote, branch.getFullName() + ":" + BranchName.HEADS + name, command.getMonitor(), result);
            PushOutcome.check(pushed, command, failOnRejection);
            if (setUpstream && config.getString("branch", branch.getName(), "merge") == null && pushed.getRejectedRefs().isEmpty()) {
                config.beginEdit();
                config.setString("branch", branch.getName(), "remote", remote.getName());
                config.setString("branch", branch.getName(), "merge", BranchName.HEADS + name);
                config.save();
            }
        } finally {
            listener.notifyChanged(path, TreeNode.FULL, true);
            AppServices.runOnUiThread(environment.getRefresher()::refreshAll);
        }
        return null;
    }
}
