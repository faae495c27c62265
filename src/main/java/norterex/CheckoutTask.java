/*
 * Repository operation that performs one checkout for CheckoutAction. When an upstream branch is
 * given, it first points the local branch at the upstream's resolved commit. It then runs
 * CheckoutExecutor with the action's current selection refresh, its environment and its UI
 * context, and returns no follow-up UI task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CheckoutTask extends SingleRepoOperation {
    final BranchName upstreamBranch;
    final BranchName branch;
    final CheckoutAction checkoutAction;

    CheckoutTask(CheckoutAction checkoutAction, RepoKey repoKey, BranchName upstreamBranch, BranchName branch) {
        super(repoKey);
        this.checkoutAction = checkoutAction;
        this.upstreamBranch = upstreamBranch;
        this.branch = branch;
    }

    @Override
    @Nullable
    protected EdtTask executeOnRepository(@NotNull RefKeyPath refPath, @NotNull RepoContext4 env, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        if(refPath == null) {
            throwNullArgument(0);
        }

        if(env == null) {
            throwNullArgument(1);
        }

        if(command == null) {
            throwNullArgument(2);
        }

        if(listener == null) {
            throwNullArgument(3);
        }

        if(result == null) {
            throwNullArgument(4);
        }

        if(cancelFlag == null) {
            throwNullArgument(5);
        }

        // Move the local branch to the upstream commit first, if an upstream was given
        if(this.upstreamBranch != null) {
            // The ref update has to come before CheckoutExecutor so that the checkout lands on the
            // upstream commit; this is how the fast-forward choice takes effect.
            env.getRefUpdater().updateRef(this.branch, env.getRepoConfig().resolveCommit(this.upstreamBranch), null, command.getMonitor());
        }

        // The refresh is read from the action's selection when the task runs, not when the task
        // was built.
        CheckoutExecutor.run(this.branch, false, null, false, refPath, env, command, listener, "Check Out", this.checkoutAction.getSelection().getRefresh(), ((CheckoutAction)this.checkoutAction).environment, result, cancelFlag, ((CheckoutAction)this.checkoutAction).environment.getUiContext());
        return null;
    }

    private static void throwNullArgument(int i) {
        String s1 = "Argument %s for @NotNull parameter must not be null";
        Object[] os = new Object[1];
        // Indices 1 to 5 report their own number; index 0 and any other value report "0", and
        // every case throws IllegalArgumentException.
        switch(i) {
            case 1:
                os[0] = "1";
                break;
            case 2:
                os[0] = "2";
                break;
            case 3:
                os[0] = "3";
                break;
            case 4:
                os[0] = "4";
                break;
            case 5:
                os[0] = "5";
                break;
            default:
                os[0] = "0";
        }

        String s = String.format(s1, os);
        RuntimeException e1;
        e1 = new IllegalArgumentException(s);

        throw e1;
    }
}
