/*
 * Decides which dialog to show when the user asks to continue a rebase, and returns it as a task
 * for the UI. The constructor takes a snapshot of the rebase status. createContinueAction then
 * checks whether the working tree is clean and, during a split step, loads the split commit's
 * details with a shared flag. A clean tree leads to continue or skip confirmations, and conflicts
 * lead to an error. Remaining local changes lead to a "commit first" prompt or a plain continue
 * confirmation. Dialog handlers receive this object, and runRebaseContinue starts the
 * RebaseContinueAction with the current settings.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseContinueFlow implements ClientTask {

    final GitFlowContext repository;
    final RepoEnvironment rebaseContext;
    private final CommitAction listener;
    /**
     * This snapshot is taken in the constructor, so later changes to the rebase status are not
     * seen by this instance.
     */
    final boolean isRebasing;
    /**
     * Null when the repository reports no rebase status; the same holds for rebaseMode.
     */
    final CommitId splitCommit;
    private final RebaseStepType rebaseMode;

    public RebaseContinueFlow(GitFlowContext repository, RepoEnvironment rebaseContext, @Nullable CommitAction listener) {
        this.repository = repository;
        this.rebaseContext = rebaseContext;
        this.listener = listener;

        RebaseStatus rebaseState = repository.getRebaseStatus();
        this.isRebasing = (rebaseState != null) && rebaseState.isRebasing();
        this.splitCommit = (rebaseState != null) ? rebaseState.getCommit() : null;
        this.rebaseMode = (rebaseState != null) ? rebaseState.getStepType() : null;
    }

    @Nullable
    public final EdtTask createContinueAction(@NotNull ClientEnvironmentFactory factory, @NotNull CommandResult commandResult, @NotNull CancelFlag signal, @NotNull UiContext ui) throws GitException2 {
        if (factory == null){
            $$$reportNull$$$0(0);
        }

        if (commandResult == null){
            $$$reportNull$$$0(1);
        }

        if (signal == null){
            $$$reportNull$$$0(2);
        }

        if (ui == null){
            $$$reportNull$$$0(3);
        }

        // Starts true and is passed to SplitCommitDetailsHandler. The returned task reads it later
        // to choose between the two split dialogs.
        BoolFlag allApplied = new BoolFlag(true);
        Toggleable toggle = this.rebaseContext.getFileHistory().getToggle();

        boolean nothingToCommit;
        // The environment is closed when this block ends, before any returned task runs.
        try (RepoContext4 context = factory.createClientEnvironment(this.repository)) {
            // A clean tree is treated as nothing to commit. The toggle supplies the first
            // argument, as it does in runRebaseContinue.
            nothingToCommit = context.getStatusCommand().isWorkingTreeClean(toggle.isEnabled(), IgnoreSubmodules.DIRTY);
            // Details are loaded only for a split step with a known commit, the same condition
            // that later selects the split dialogs.
            if (this.splitCommit != null && this.rebaseMode == RebaseStepType.split) {
                RepoConfig repoConfig = context.getRepoConfig();
                GetCommitDetailsCommand command = new GetCommitDetailsCommand(repoConfig, false, false);

                command.load(Collections.singletonList(this.splitCommit), repoConfig.getRepository(), new SplitCommitDetailsHandler(this, allApplied, signal));
            }
        }

        if (nothingToCommit) {
           if (this.splitCommit != null && this.rebaseMode == RebaseStepType.split) {
               // The allApplied flag is read when the task runs, not when it is built.
               return confirmUi -> {
                   if (allApplied.get()) {
                       new ConfirmDialog("sgRebaseContinueAfterSplittingCommit", Labels.getTitle(), "Do you want to continue after splitting the commit?", "The splitting of commit " + RevisionLabels.getLabel(this.splitCommit) + " still is in progress and all changes of this commit have been applied.", "Continue", false, confirmUi).show(new ContinueAfterSplitHandler(this));
                   } else {
                       new ConfirmDialog2("sgRebaseContinueWithoutApplyingAllChanges", Labels.getTitle(), "Do you want to continue splitting the commit without applying all changes?", "The splitting of commit " + RevisionLabels.getLabel(this.splitCommit) + " still is in progress, but not all changes of this commit have been applied.\n\nIf this is intentional, you can continue. Otherwise, you should click 'Put Changes into Index' and review your changes.", "Put Changes into Index", "Continue Anyway", true, true, confirmUi).show(new IncompleteSplitHandler(this));
                   }

               };
           } else {
               return confirmUi -> {
                   ConfirmDialog question;
                   // Offers to continue when the status reports rebasing, and otherwise offers to
                   // skip the rebased commit.
                   if (this.isRebasing) {
                       question = new ConfirmDialog("sgRebaseContinueNothingToCommitContinue", Labels.getTitle(), "Do you want to continue the rebase?", "The repository is in 'rebasing' state, but there is nothing to commit, so you may just continue the Rebase.", "Continue Rebase", false, confirmUi);
                   } else {
                       question = new ConfirmDialog("sgRebaseContinueNothingToCommitSkip", Labels.getTitle(), "Do you want to skip this rebased commit?", "The repository is in 'rebasing' state, but there is nothing to commit, so you may just skip this rebased commit.", "Skip Commit", false, confirmUi);
                   }

                   question.show(new NothingToCommitHandler(this));
               };
           }
        }

        // Reached only when local changes remain; conflicts take precedence over the split warning
        // and the continue confirmation.
        EdtTask warningAction = RebaseContinueAction.conflictCheck(this.repository);
        if (warningAction != null) {
            return warningAction;
        }

        // Any remembered commit, whatever the step type, leads to the "commit first" prompt.
        return this.createSplitWarning(this.splitCommit);
    }

    @Nullable
    protected EdtTask createSplitWarning(@Nullable CommitId splitCommit) {
        if (splitCommit != null) {
            return ui -> {
                String text = "When modifying or splitting a commit, you first need to commit all local changes before being able to continue the rebase.";
                if (this.listener != null) {
                    this.listener.commitWithMessage(this.repository, text, ui);
                } else {
                    MessageDialog.showInfo("sgRebaseContinueCommitLocalChangesBeforeContinuing", Labels.getTitle(), "First commit your local changes before continueing.", text, false, ui).show(DialogCallback.NONE);
                }

            };
        } else {
            return confirmUi -> (new ConfirmDialog("sgRebaseContinueConfirm", Labels.getTitle(), "Do you want to continue the rebase?", Labels.getContinueRebaseText(), "Continue Rebase", false, confirmUi)).show(new ContinueRebaseHandler(this, confirmUi));
        }
    }

    public final void startRebase() {
        // Schedules this object as a ClientTask; the git context later calls run, which builds the
        // dialog task.
        this.rebaseContext.getGitContext().run(this);
    }

    protected final void runRebaseContinue(UiContext reporter) {
        // Reads the toggle at call time, so the action uses the current setting rather than the
        // one seen when the dialog was built.
        boolean checkDirty = this.rebaseContext.getFileHistory().getToggle().isEnabled();
        this.rebaseContext.getGitContext().run(new RebaseContinueAction(this.repository, this.rebaseContext, this.rebaseContext.getConfirmationHandler(), checkDirty, reporter), this.getRebaseRequest());
    }

    final ActionLabel getRebaseRequest() {
        // The label under which the continue action runs, built from the title and the rebase
        // output rules for the current status.
        return new ActionLabel(Labels.getTitle()).add(OutputMessageRules.createForRebase("git.rebase", this.rebaseContext.getStatus()));
    }

    @Override
    @Nullable
    public EdtTask run(@NotNull Object factory, @NotNull CommandResult commandResult, @NotNull CancelFlag signal, @NotNull UiContext uiContext) throws GitException2 {
        // The factory arrives untyped and is cast; anything other than a ClientEnvironmentFactory
        // throws ClassCastException.
        return this.createContinueAction((ClientEnvironmentFactory)factory, commandResult, signal, uiContext);
    }

    /**
     * Always throws IllegalArgumentException. The reported position equals the code: 0 to 3 for
     * factory, commandResult, signal and ui of createContinueAction.
     */
    private static void $$$reportNull$$$0(int n) {
        Object[] objects = new Object[1];
        switch (n) {
            case 1:
                objects[0] = "1";
                break;
            case 2:
                objects[0] = "2";
                break;
            case 3:
                objects[0] = "3";
                break;
            default:
                objects[0] = "0";
        }

        String str = String.format("Argument %s for @NotNull parameter must not be null", objects);
        throw new IllegalArgumentException(str);
    }
}
