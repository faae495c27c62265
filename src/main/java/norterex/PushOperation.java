/*
 * Pushes the commits of a push request in one repository. Each commit becomes a ref spec from its
 * hash to a target ref. The push goes to the request's remote with its mode, prune and tag
 * choices, and the listener hears of changed branches. Resolve tasks then run for the current
 * branch after a push with no rejected ref.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs a {@link PushRun}: `git push` of its commits to their remote refs; a rejected ref fails the operation. */
public final class PushOperation extends SingleRepoOperation {
    private final PushRun run;
    private final UiContext ui;

    public PushOperation(@NotNull PushRun run, @NotNull UiContext ui) {
        // The repository key comes from the request's context, so the operation always runs
        // against the repository the request was built for.
        super(run.getRequest().getContext().getRepoKey());
        this.run = run;
        this.ui = ui;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        PushRequest request = run.getRequest();
        BranchName current = context.getRepoConfig().getCurrentBranch();
        List<RefSpec> specs = new ArrayList<>();
        for (Map.Entry<?, ?> target : ((Map<?, ?>) request.getTargets().getTargets()).entrySet()) {
            PushRefSpec ref = (PushRefSpec) target.getValue();
            // A commit with a push spec goes to that spec's target. Without a spec it goes to the
            // full ref of the checked-out branch, so a commit pushed from main lands on the
            // remote's main.
            String destination = ref != null ? ref.getTarget() : current != null ? current.getFullName() : null;
            // A commit without a spec on a detached HEAD has nowhere to go, so the whole operation
            // fails before anything is pushed.
            if (destination == null) {
                throw new GitException2("Can't push from a detached HEAD without a target branch.");
            }
            specs.add(RefSpec.create(((PushCommit) target.getKey()).getCommitId().getHash(), destination, false));
        }
        UrlEntry remote = request.getRemote();
        // A remote entry that carries ref info is pushed through it; otherwise the remote is
        // addressed by its name.
        BranchHandle handle = remote.hasRefInfo() ? remote.getRefInfo() : new RemoteName(remote.getName());
        PushResult pushed = context.getRemoteCommands().push(handle, specs, request.getMode(), request.isPrune(), request.getTargets().isTags(), null,
                                                             task.getMonitor(), result);
        // The listener is told before the rejection check, so the branch view refreshes even after
        // a rejected push.
        listener.notifyChanged(path, TreeNode.BRANCHES, true);
        if (!pushed.getRejectedRefs().isEmpty()) {
            throw new GitException2("The push was rejected.", String.join("\n", (List<String>) pushed.getMessages()));
        }
        // On a detached HEAD no resolve tasks run; otherwise they run for the current branch
        // alone.
        if (current != null) {
            run.getResolver().runResolveTasks(context.getRepoConfig(), Collections.singleton(current));
        }
        return null;
    }
}
