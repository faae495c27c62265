/*
 * Checks out the branch named by the first visible branch entry of the selected item, and relabels
 * the action with that branch whenever the context changes. A local branch is handed straight to a
 * CheckoutTask. For a remote branch, the Git context first works out how the matching local branch
 * relates to it, and the returned UI callback then does one of three things: it asks about
 * checking out a diverged local branch, offers a fast-forward, or checks out directly. Those
 * dialogs pass the user's choice to CheckoutDivergedAction or FastForwardCheckoutAction, which
 * call back into checkOutBranch. The whole checkout runs inside ConflictGuard with the item's
 * sides.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutAction extends ContextAction {
    public CheckoutAction(@NotNull ActionContext context, @NotNull RepoEnvironment environment) {
        super(context, environment);
        if(context == null)
            throwNullArgument(0);
        if(environment == null)
            throwNullArgument(1);
        initialize();
    }

    /**
     * The empty override ignores outside renaming; contextChanged sets the label through
     * super.setActionName instead.
     */
    @Override
    public void setActionName(String s) {
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
        // With no target branch the previous label stays; otherwise the label is built from the
        // branch's full name.
        ConfirmActionPair pair = findTargetBranch((ActionContext) getContext());
        if(pair == null)
            return;
        else {
            BranchName branchName = (BranchName) pair.first;
            String label = "Check Out '" + branchName.getFullName() + "'";
            super.setActionName(label);
            return;
        }
    }

    /**
     * Uses the same lookup as canCheckOut, so the action applies and is enabled exactly when
     * findTargetBranch finds a branch.
     */
    protected boolean isCheckoutApplicable(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(2);
        return findTargetBranch(context) != null;
    }

    protected boolean canCheckOut(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(3);
        return findTargetBranch(context) != null;
    }

    protected void checkOut(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(4);

        // Both lookups are wrapped in Assert.notNull because checkOut depends on the same
        // conditions that isCheckoutApplicable tested.
        RepoRef repoRef = (RepoRef) Assert.notNull(context.getRepoRef());
        ConfirmActionPair pair = (ConfirmActionPair) Assert.notNull(findTargetBranch(context));

        // ConflictGuard gets the item's sides, the second half of the pair, and runs the checkout
        // logic as its runnable.
        ConflictGuard.guard((ConflictSides)pair.second, environment.getUiContext(), () -> {
            BranchName branchName = (BranchName) pair.first;
            // A local branch is compared with no upstream, so it is checked out with a null
            // upstream and no ref is moved.
            if(!branchName.isRemote()) {
                checkOutBranch(branchName, null, repoRef);
            } else {
                // The repository is read here, under the cancel flag, and the returned callback is
                // what shows any dialog.
                environment.getGitContext().run((factory, result, cancelFlag, uiContext) -> {
                    ClientEnvironmentFactory clientFactory = (ClientEnvironmentFactory) factory;

                    BranchName upstreamBranchName = branchName;
                    // Strips the remote prefix to get the local name: for the branch
                    // origin/feature with remote origin, the substring starts at "origin".length()
                    // + 1 = 7 and yields feature.
                    BranchName localBranchName = BranchName.of(branchName.getName().substring(branchName.getRemoteName() != null ? branchName.getRemoteName().getName().length() + 1 : 0)); // a git-svn ref (refs/remotes/<branch>) names no remote

                    boolean diverged;
                    boolean fastForwarded;
                    boolean gitRemote;
                    // The client environment is closed when the try ends, before the callback is
                    // built, so only the three booleans and the names reach the callback.
                    try(RepoContext4 env = clientFactory.createClientEnvironment(repoRef)) {
                        RepoConfig repoConfig = env.getRepoConfig();
                        gitRemote = branchName.getRemoteName() != null && repoConfig.getConfig().getSubsections("remote").contains(branchName.getRemoteName().getName()); // git-svn's origin/ prefix is no git remote
                        CommitId localCommitId = repoConfig.resolveCommit(localBranchName);
                        CommitId upstreamCommitId = repoConfig.resolveCommit(upstreamBranchName);
                        // The ancestry is compared only when a local branch exists and points
                        // elsewhere; if it is missing or already at the upstream commit, both
                        // flags stay false and the direct checkout path follows.
                        if(localCommitId != null && !Objects.equals(localCommitId, upstreamCommitId)) {
                            // fastForwarded means the local branch is an ancestor of the upstream,
                            // so it is behind. diverged means neither is an ancestor of the other.
                            // If the local branch is ahead, both flags stay false.
                            fastForwarded = BranchRelations.isAncestor(localBranchName, upstreamBranchName, repoConfig, cancelFlag);
                            diverged = !fastForwarded && !BranchRelations.isAncestor(upstreamBranchName, localBranchName, repoConfig, cancelFlag);
                        } else {
                            diverged = fastForwarded = false;
                        }
                    }

                    // The two flags never both hold, because diverged requires fastForwarded to be
                    // false; the branches below test diverged first, then fastForwarded, then fall
                    // back to a direct checkout.
                    return ctx -> {
                        if(diverged) {
                            ConfirmDialog dialog = new ConfirmDialog("sgJournalCheckoutLocallyDiverged",
                                    getName(), "Do you want to check out locally diverged '" +
                                    localBranchName.getName() + "'?",
                                    ProductNames.getName() + " will check out local '" +
                                            localBranchName.getName() + "' which is diverged from '" +
                                            upstreamBranchName.getName() +
                                            "'. After checking out '" + localBranchName.getFullName() +
                                            "' you should probably integrate the diverged remote changes.", "Check Out",
                                    false, ctx);
                            // Confirming checks out the local branch where it stands, leaving the
                            // divergence to be integrated later.
                            CheckoutDivergedAction action = new CheckoutDivergedAction(this, localBranchName, repoRef);
                            dialog.onConfirm(action);
                        } else if(fastForwarded) {
                            ConfirmDialog2 dialog = new ConfirmDialog2("sgJournalCheckoutFastForward",
                                    getName(), "Should local '" + localBranchName.getName()
                                    + "' be fast-forwarded to '" + branchName.getName() + "'?",
                                    "The local branch '" + localBranchName.getName() +
                                            "' is behind '" + branchName.getName() +
                                            "'. You may fast-forward now or do it manually" +
                                            " later, e.g. by checking out the branch '" +
                                            localBranchName.getName() + "'.", "Fast-Forward",
                                    "Leave as is", true, false, ctx);
                            // This task receives both the local and the upstream branch;
                            // Fast-Forward hands the upstream on so CheckoutTask moves the local
                            // branch first, while Leave as is checks out the local branch
                            // unchanged.
                            FastForwardCheckoutAction action = new FastForwardCheckoutAction(this, localBranchName, upstreamBranchName, repoRef);
                            dialog.onConfirm(action);
                        } else {
                            // Passing the upstream makes CheckoutTask set the local branch to the
                            // upstream commit before checking it out; with a git remote no ref is
                            // moved.
                            checkOutBranch(localBranchName, gitRemote ? null : upstreamBranchName, repoRef); // git makes no local branch from a git-svn ref
                        }
                    };
                });
            }
        });
    }

    public String getLowerCaseName() {
        return getName().toLowerCase();
    }

    /**
     * Only the first non-null, non-hidden branch entry counts. If that entry's branch is null, the
     * result is null rather than a later entry. The result is also null when there is no
     * repository reference or no item.
     */
    @Nullable
    private ConfirmActionPair findTargetBranch(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(5);

        if(context.getRepoRef() == null) {
            return null;
        } else {
            Selection selection = getSelectionItem(context);
            SelectionItem statusItem = selection.getItem();
            if(statusItem == null) {
                return null;
            } else {
                for (RemoteBranchEntry entry : (List<RemoteBranchEntry>) statusItem.getBranches()) {
                    if (entry != null && !entry.isHidden()) {
                        BranchName branch = entry.getBranch();
                        return branch != null ? new ConfirmActionPair(branch, statusItem.getSides()) : null;
                    }
                }

                return null;
            }
        }
    }

    /**
     * A null item from getItem(true) is raised as IllegalStateException through index 7.
     */
    @NotNull
    private Selection getSelectionItem(@NotNull ActionContext context) {
        if(context == null)
            throwNullArgument(6);

        Selection selection = context.getItem(true);
        if(selection == null)
            throwNullArgument(7);
        return selection;
    }

    /**
     * Package-private so the dialog tasks can call back into it; a non-null upstreamBranchName is
     * the ref CheckoutTask resets branchName to before the checkout.
     */
    final void checkOutBranch(@NotNull BranchName branchName, @Nullable BranchName upstreamBranchName, @NotNull RepoRef repoRef) {
        if(branchName == null)
            throwNullArgument(8);
        if(repoRef == null)
            throwNullArgument(9);
        environment.getGitContext().run(new CheckoutTask(this, repoRef, upstreamBranchName, branchName), new ActionLabel("Check Out"));
    }

    @Override
    protected boolean isApplicable(@NotNull Job job) {
        return isCheckoutApplicable((ActionContext) job);
    }

    @Override
    protected boolean isEnabledFor(@NotNull Object o) {
        return canCheckOut((ActionContext) o);
    }

    @Override
    protected void execute(@NotNull Object o) {
        checkOut((ActionContext) o);
    }

    /**
     * Index 7 alone reports a null return: it yields IllegalStateException with an empty argument
     * array. Every other index gives IllegalArgumentException, naming argument 1 for index 1, 2
     * for index 9, and 0 otherwise.
     */
    private static void throwNullArgument(int i) {
        String s;
        switch(i) {
            case 7:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
        }

        int i1;
        switch(i) {
            case 7:
                i1 = 0;
                break;
            default:
                i1 = 1;
                break;
        }

        Object[] os = new Object[i1];
        switch(i) {
            case 7:
                break;
            case 1:
                os[0] = "1";
                break;
            case 9:
                os[0] = "2";
                break;
            default:
                os[0] = "0";
        }

        s = String.format(s, os);
        RuntimeException e;
        switch(i) {
            case 7:
                e = new IllegalStateException(s);
                break;
            default:
                e = new IllegalArgumentException(s);
        }

        throw e;
    }
}
