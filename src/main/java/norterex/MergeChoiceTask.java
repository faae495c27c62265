/*
 * Runs once the merge dialog has been confirmed and turns the chosen mode into a command on the
 * wizard's git context, which reports the outcome to resultConsumer. A server merge passes the
 * dialog's commit message to ServerMergeCommand. Closing sends a fixed thank-you message against
 * the repository of the pull request's target branch. A local merge runs LocalMergeTask on the
 * local repository.
 */
package norterex;

class MergeChoiceTask extends AbstractTask {
    final MergePullRequestPage mergeChoice;
    final UiContext progress;
    final ActionLabel resultConsumer;
    final MergePullRequestWizard wizard;

    MergeChoiceTask(MergePullRequestWizard wizard, MergePullRequestPage mergeChoice, UiContext progress, ActionLabel resultConsumer) {
        this.wizard = wizard;
        this.mergeChoice = mergeChoice;
        this.progress = progress;
        this.resultConsumer = resultConsumer;
    }

    @Override
    protected void execute() {
        // The choice is set only when the dialog's OK handler runs, so this task must not run
        // before confirmation.
        MergeMode choice = this.mergeChoice.getMergeChoice();
        if (choice == MergeMode.SERVER) {
            String commitMessage = this.mergeChoice.getCommitMessage();
            ServerMergeCommand command = new ServerMergeCommand(this.wizard.pullRequestSource, this.wizard.repository, commitMessage, this.wizard.repoInfo, this.wizard.remoteRepo, this.wizard.context, this.progress);
            this.wizard.context.getGitContext().run(command, this.resultConsumer);
        } else if (choice == MergeMode.CLOSE) {
            PullRequestCloseOperation closeOperation = new PullRequestCloseOperation(this.wizard.pullRequestSource, "Thanks. This pull request has been integrated manually.", this.wizard.remoteRepo);
            this.wizard.context.getGitContext().run(new RemoteOperationCommand(this.wizard.repository, ((PullRequest)this.wizard.pullRequestSource.getPullRequest()).getTargetBranch().getRepository(), closeOperation, this.wizard.repoInfo, this.progress), this.resultConsumer);
        } else {
            // Any mode other than SERVER or CLOSE must be LOCAL; the assertion catches a mode this
            // dispatch does not handle.
            Check.assertTrue(choice == MergeMode.LOCAL);
            LocalMergeTask command = new LocalMergeTask(this.wizard.pullRequestSource.getPullRequest(), this.wizard.repository.getRepository(), GitHubTerms.terms);
            this.wizard.context.getGitContext().run(command, this.resultConsumer);
        }

    }
}
