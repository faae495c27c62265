/*
 * Base for interactive rebase commands that start at a chosen commit, plus factories for the run,
 * edit and branch-action variants. prepare checks that the commit is an ancestor of HEAD and is
 * reached by walking first parents from HEAD, returning an error-dialog task instead of deferring
 * to the superclass when either check fails. execute rebases onto that commit's parent with the
 * executor a subclass supplies, calls the afterRebase hook and refreshes the repository; an
 * abortable failure sets a flag that suppresses the result handler.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RebaseInteractiveCommand extends RepoCommand {
    /**
     * Its value is read on each createRebase call and handed to RebaseRunCommand.
     */
    private static final BooleanProp AUTO_SQUASH_PROP = new @QPropDescB(key = "git.rebaseInteractive.autoSquash", def = false, needsRestart = false, desc = "Configures whether interactive rebase will automatically squash commits with the 'fixup! ' prefix.") AutoSquashProperty();
    private final ConfirmationHandler options;
    /**
     * Boxed from the constructor flag and forwarded to the executor's run; RebaseActionCommand
     * passes null in the same slot.
     */
    private final Boolean amend;
    private final CommitId firstCommit;
    /**
     * Set when an abortable failure ends execute, after which createHandler returns null.
     */
    private boolean aborted;

    public static AbortStep createRebase(@NotNull RepoKey repoKey, @NotNull CommitId commit, @Nullable RepoContext2 context, @NotNull RebaseSettings rebaseSettings, @NotNull CommitContext commitContext, @NotNull UiContext ui) {
        return new RebaseRunCommand(repoKey, commit, context, commitContext.getBranchLookup(), AUTO_SQUASH_PROP.getValue(), rebaseSettings, commitContext, ui);
    }

    public static AbortStep createEdit(@NotNull RepoKey repoKey, @NotNull CommitId commit, boolean amend, @Nullable RepoContext2 context, @NotNull ConfirmationHandler store) {
        // The commit serves as both first and target commit, the store doubles as options, the
        // superclass amend is always false and the amend argument becomes rewriteHistory.
        return new RebaseEditCommand(repoKey, commit, context, store, false, commit, amend, store);
    }

    public static AbortStep createAction(Branch action, RepoKey repoKey, @NotNull RebaseSettings rebaseSettings, @NotNull CommitContext commitContext, RepoContext2 context, UiContext ui) {
        return new RebaseActionCommand(repoKey, context, rebaseSettings, commitContext, ui, action);
    }

    RebaseInteractiveCommand(@NotNull RepoKey repoKey, @NotNull CommitId firstCommit, @Nullable RepoContext2 context, @NotNull ConfirmationHandler options, boolean amend) {
        super(repoKey, context);
        this.firstCommit = firstCommit;
        this.options = options;
        this.amend = amend;
    }

    @Override
    @Nullable
    public ResultHandler createHandler(@NotNull QueryContext c) {
        if (this.aborted)
            return null;
        return new PromptResult(false, c);
    }

    @Override
    protected EdtTask prepare(@NotNull RefKeyPath refPath, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2 {
        logger.info("Rebase " + refPath + " starting with (inclusive) " + this.firstCommit);
        final RepoConfig repoConfig = context.getRepoConfig();
        final CommitId oid = repoConfig.getHeadCommit();
        final BranchName currentBranch = repoConfig.getCurrentBranch();
        if (!Ancestry.isAncestor(BranchName.HEAD, new CommitRef(this.firstCommit), repoConfig, cancel))
            return ui -> MessageDialog.showError("sgRebaseInteractiveCommitNoAncestor", Labels.get(), "The selected commit " + RevisionLabels.of(this.firstCommit) + " is not an ancestor of " + ((currentBranch != null) ? ("'" + currentBranch.getName() + "'") : "HEAD") + ".", "You need to select the first commit in the current branch's history that should be modified.", false, ui).show(DialogCallback.NONE);
        // Returning a dialog task here skips the superclass preparation entirely.
        if (!this.reachesCommit(oid, this.firstCommit, repoConfig))
            return ui -> MessageDialog.showError("sgRebaseInteractiveMergeCommitsNotSupported", Labels.get(), "Merge commits are not supported by the interactive rebase.", "You need to select the first commit in the current branch's history that should be modified. There must not be any merge commits between this commit and HEAD.", false, ui).show(DialogCallback.NONE);
        return super.prepare(refPath, context, command, listener, result, cancel);
    }

    @Override
    protected final boolean execute(final RefKeyPath refPath, final RepoContext4 context, final GitCommand2 command, final CommandResult result) throws GitException2 {
        // Rebasing onto the parent keeps firstCommit itself inside the rewritten range, matching
        // the inclusive start logged in prepare.
        final CommitId oid = this.findParent(this.firstCommit, context.getRepoConfig());
        if (oid == null)
            throw new GitException2("Command is not supported for commits without one parent.");
        final RebaseExecutor rebaseExecutor = this.createRunner(command, context);
        final ProgressMonitor3 progress = command.getMonitor();
        try {
            rebaseExecutor.run(new CommitRef(oid), this.amend, result, progress, context);
            // A failure thrown by the hook goes through the same abortable check as one from run.
            this.afterRebase(oid, refPath, context, command);
        } catch (GitException2 e) {
            if (rebaseExecutor.isAbortable()) {
                this.aborted = true;
                return false;
            }
            throw e;
        } finally {
            rebaseExecutor.close();
        }
        new RepoRefresher(context).refresh();
        return true;
    }

    /**
     * execute closes whatever executor is returned, on every path.
     */
    @NotNull
    protected abstract RebaseExecutor createRunner(@NotNull final GitCommand2 command, @NotNull final RepoContext4 context);

    /**
     * Receives the parent commit that served as the rebase base; does nothing by default.
     */
    protected void afterRebase(@NotNull final CommitId commit, final RefKeyPath refPath, @NotNull final RepoContext4 context, @NotNull final GitCommand2 command) throws GitException2 {
    }

    // Walks up the parent chain from 'current'; fails as soon as a commit yields no parent.
    private boolean reachesCommit(CommitId current, final CommitId oid, final RepoConfig repoConfig) {
        while (true) {
            final CommitId next = this.findParent(current, repoConfig);
            if (next == null)
                break;
            // The equality test follows the parent lookup, so a target without a parent never
            // matches: with HEAD at C, C's parent B and B's parent a root A, target B returns true
            // on the second pass, while target A ends the loop at null and returns false.
            if (Objects.equals(current, oid))
                return true;
            current = next;
        }
        return false;
    }

    @Nullable
    private CommitId findParent(final CommitId commit, final RepoConfig repoConfig) {
        return Ancestry.firstParent(repoConfig, commit);
    }
}
