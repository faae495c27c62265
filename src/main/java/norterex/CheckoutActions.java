package norterex;

import org.jetbrains.annotations.NotNull;

/** Check Out of the revision selected in the Branches view or Log: the branch (or tag) it is shown under. */
final class CheckoutActions {
    private CheckoutActions() {
    }

    static void run(@NotNull RevisionSelection selection, @NotNull CheckoutRunner runner, @NotNull CheckoutCallback then) {
        if (selection.getRef() != null && selection.getRepoKey() != null) {
            runner.checkout(selection.getRepoKey(), selection.getRef().getBranch(), then);
        } else if (selection.getInfo() != null && selection.getInfo().getCommit() != null && selection.getRepoKey() != null) {
            runner.checkout(selection.getRepoKey(), new CommitBranch(selection.getInfo().getCommit()), then);
        }
    }
}
