// Stands in for the svngitkit switch (GsSwitch): fetch an svn-remote, then rebase the checked-out branch onto its SVN branch.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnSwitchOperation extends SvnOperation {
    private final SvnLocation location;

    SvnSwitchOperation(@NotNull SvnWorkingCopy workingCopy, @NotNull SvnLocation location) {
        super(workingCopy);
        this.location = location;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        gitSvn(progress, "fetch", "--svn-remote=" + location.getId());
        progress.checkCancelled();
        if (workingCopy.getRepository().getWorkingTreeInfo().getCheckoutType() == CheckoutType.BRANCH_CHECKOUT) {
            gitSvn(progress, "rebase", "--local");
        }
    }
}
