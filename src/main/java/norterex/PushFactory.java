package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Push: `git push` of the current branch to its upstream (branch.&lt;b&gt;.remote/merge), else to the same name on the only or chosen remote; a rejected ref fails the job. */
public final class PushFactory extends RepoJobFactory {

    public PushFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Push...");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final BranchName branch = repo.getHeadBranch();
        if (branch == null) {
            MessageBox.showError("sgPushDetached", "Push", "Can't push from a detached HEAD.", null, false, ui);
            return null;
        }
        final String tracked = repo.getConfig().getString("branch", branch.getName(), "remote");
        final String remote = tracked != null ? tracked : askRemote(repo, "Push", ui);
        if (remote != null) {
            pushConfirmed(environment, PushConfirmations.forSinglePush(Collections.singletonMap(repo, Collections.singletonList(branch)), true, environment.getEnvironment(),
                                                                        environment.getLogger(), environment.getActionHandler()), repo.getRepoKey(), remote, branch);
        }
        return null;
    }

    /**
     * Push... and Commit &amp; Push: pushes {@code branch} to {@code remote} once the push is confirmed (a diverged branch is force-pushed with lease
     * after its question, if the preferences allow forced pushes; over commits never fetched, forced after "Overwrite remote changes"); with "Push all tags"
     * the tags go too, and the additional required branches first.
     */
    static void pushConfirmed(@NotNull RepoEnvironment environment, @NotNull PushConfirmations confirmations, @NotNull RepoKey repo, @NotNull String remote,
                              @NotNull BranchName branch) {
        final boolean tags = new CommandSettings(new SettingsStore(environment.getStore())).getPushTags();
        confirmations.runWithConfirmation(true, false, outcome -> {
            final List<BranchName> required = new ArrayList<>(); // confirmed: the branches whose merged commits the push sends go first
            PushConfirmations.notifyRemoteBranches(outcome, required::add);
            final Step push = push(remote, branch, outcome.isMergeRequired() ? PushMode.overwrite : PushMode.fromBoolean(outcome.isRemoteReplaced()), tags);
            environment.getGitContext().run(new Job(repo, "Push", (context, monitor) -> {
                for (BranchName other : required) {
                    push(remote, other).run(context, monitor);
                }
                return push.run(context, monitor);
            }, environment.getRefresher()), new ActionLabel("Push"));
        }, environment.getUiContext());
    }

    /** Pushes {@code branch} to its upstream branch on {@code remote}, else to the branch of its name there. */
    @NotNull
    static Step push(@NotNull String remote, @NotNull BranchName branch) {
        return push(remote, branch, PushMode.off, false);
    }

    /** The same, forced with lease ({@link PushMode#withLease}) or not, and with all tags. */
    @NotNull
    static Step push(@NotNull String remote, @NotNull BranchName branch, @NotNull PushMode mode, boolean tags) {
        return (repo, monitor) -> {
            final String merge = remote.equals(repo.getRepoConfig().getConfig().getString("branch", branch.getName(), "remote"))
                                 ? repo.getRepoConfig().getConfig().getString("branch", branch.getName(), "merge") : null;
            final RefSpec spec = RefSpec.create(branch.getFullName(), merge != null ? merge : branch.getFullName(), false);
            final PushResult pushed = repo.getRemoteCommands().push(new RemoteName(remote), Collections.singletonList(spec), mode, false, tags, null, monitor, CommandResult.NONE);
            if (!pushed.getRejectedRefs().isEmpty()) {
                throw new GitException2("The push was rejected.", String.join("\n", (List<String>) pushed.getMessages()));
            }
            return null;
        };
    }
}
