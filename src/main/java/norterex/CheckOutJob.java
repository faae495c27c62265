/*
 * Checks out the spec's branch or commit in one repository through the environment's checkout
 * command, labelling the result with the command name and the ref. Because the change notice sits
 * in a finally block, the whole tree is reported as changed even when the checkout throws, so
 * views also refresh after a partial checkout. The job returns no follow-up task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out a branch or commit (`git checkout`) and reports the working tree as changed.
 */
final class CheckOutJob extends SingleRepoOperation {

    private final CheckOutSpec spec;

    CheckOutJob(@NotNull RepoKey repoKey, @NotNull CheckOutSpec spec, @Nullable Object jobSupport, @NotNull RepoEnvironment context, @NotNull UiContext ui) {
        super(repoKey);
        this.spec = spec;
    }

    @Nullable
    @Override
    protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                          @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        result.setText(CheckoutCommand.getName() + " " + spec.ref.getName());
        try {
            // inOtherWorktreeOk is passed negated, and the checkout reports its progress to the
            // task's monitor.
            environment.getCheckoutCommand().checkout(spec.ref, spec.newBranch, spec.force, false, !spec.inOtherWorktreeOk, task.getMonitor(), result);
        } finally {
            listener.notifyChanged(path, TreeNode.FULL, true);
        }
        return null;
    }
}
