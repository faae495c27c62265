/*
 * Builds the Check Out action for a branch item selected in a repository. Without forced, it hands
 * the work to CheckoutAction and offers the action only while that action is enabled. With forced,
 * it queues a single-repository operation that calls CheckoutExecutor with force on. In both cases
 * create returns null when there is no branch item or no repository, and that leaves the action
 * unavailable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Check Out: the branch or tag selected in the Branches view; forced, local changes in the way are thrown away (`git checkout -f`)
public final class CheckoutFactory implements ActionFactory {
    private final RepoEnvironment environment;
    private final boolean forced;

    public CheckoutFactory(@NotNull ActionEnvironment environment, boolean forced) {
        // The cast requires that the environment passed in is a RepoEnvironment; any other
        // ActionEnvironment throws ClassCastException here.
        this.environment = (RepoEnvironment) environment;
        this.forced = forced;
    }

    @NotNull
    @Override
    public String getText() {
        return forced ? "Check Out (Discard Local Changes)" : "Check Out";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final BranchItem item = BranchItem.of(context);
        if (item == null || context.getRepoRef() == null) {
            return null;
        }
        if (!forced) {
            final CheckoutAction action = new CheckoutAction(context, environment);
            return action.isEnabled() ? action::start : null;
        }
        // The branch is read once, before the job is queued, so the job checks out what was
        // selected when the action was created.
        final BranchName branch = item.getBranch();
        return () -> environment.getGitContext().run(new SingleRepoOperation(context.getRepoRef()) {
            @Override
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 env, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                                                  @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                // Arguments in order: force true, no new branch (null), inOtherWorktreeOk false,
                // and no refresh request.
                CheckoutExecutor.run(branch, true, null, false, path, env, command, listener, "Check Out", null, environment, result, cancelFlag, environment.getUiContext());
                // A null result means no UI-thread step follows the forced checkout.
                return null;
            }
        }, new ActionLabel("Check Out"));
    }
}
