// Stands in for the svngitkit fetch (GsFetch): `git svn fetch`, then `git svn rebase --local` of the checked-out branch.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnFetchOperation extends SvnOperation {
    private final boolean allRemotes;
    private final boolean parentOnly;
    private final boolean rebase;

    SvnFetchOperation(@NotNull SvnWorkingCopy workingCopy, boolean allRemotes, boolean parentOnly, boolean rebase) {
        super(workingCopy);
        this.allRemotes = allRemotes;
        this.parentOnly = parentOnly;
        this.rebase = rebase;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        CheckoutType checkout = workingCopy.getRepository().getWorkingTreeInfo().getCheckoutType();
        if (allRemotes) {
            gitSvn(progress, "fetch", "--fetch-all");
        } else if (parentOnly && checkout != null) {
            gitSvn(progress, "fetch", "--parent");
        } else {
            gitSvn(progress, "fetch");
        }
        progress.checkCancelled();
        if (rebase && checkout == CheckoutType.BRANCH_CHECKOUT) {
            gitSvn(progress, "rebase", "--local");
        }
    }
}
