/*
 * Task run when the diverged-checkout dialog is confirmed: it checks out the stored local branch
 * through CheckoutAction with no upstream, so the branch keeps its own commit.
 */
package norterex;

class CheckoutDivergedAction extends AbstractTask {
    final BranchName cantFastForward;
    final RepoRef cantFastForward1;
    final CheckoutAction checkoutAction;

    CheckoutDivergedAction(CheckoutAction certainlyChecksOutDivergedBranch, BranchName branch, RepoRef repoRef) {
        super();
        this.checkoutAction = certainlyChecksOutDivergedBranch;
        this.cantFastForward = branch;
        this.cantFastForward1 = repoRef;
    }

    @Override
    protected void execute() {
        this.checkoutAction.checkOutBranch(this.cantFastForward, (BranchName)null, this.cantFastForward1);
    }
}
