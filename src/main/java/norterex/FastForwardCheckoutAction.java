/*
 * Two-choice task behind the fast-forward dialog. Yes checks out the local branch and passes the
 * upstream, so CheckoutTask first moves the branch to the upstream commit. No checks out the local
 * branch where it is. The constructor stores the local branch in cantFastForward1 and the upstream
 * in cantFastForward.
 */
package norterex;

class FastForwardCheckoutAction extends AbstractChoiceTask {
    final BranchName cantFastForward;
    final BranchName cantFastForward1;
    final RepoRef cantFastForward2;
    final CheckoutAction checkoutAction;

    FastForwardCheckoutAction(CheckoutAction certainlyChecksOutDivergedBranch, BranchName branch, BranchName upstreamBranch, RepoRef repoRef) {
        super();
        this.checkoutAction = certainlyChecksOutDivergedBranch;
        this.cantFastForward1 = branch;
        this.cantFastForward = upstreamBranch;
        this.cantFastForward2 = repoRef;
    }

    @Override
    protected void onYes() {
        this.checkoutAction.checkOutBranch(this.cantFastForward1, this.cantFastForward, this.cantFastForward2);
    }

    @Override
    protected void onNo() {
        this.checkoutAction.checkOutBranch(this.cantFastForward1, (BranchName)null, this.cantFastForward2);
    }
}
