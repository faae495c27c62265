/*
 * Runs after the merge dialog is confirmed: it reads the chosen mode and starts the matching job
 * (a server merge, a close with a fixed thank-you note, or a local merge) in the repository's git
 * context under the shared action label. The dialog must have been confirmed first, because the
 * mode is only set in its okPressed.
 */
package norterex;

class MergeModeDispatcher extends AbstractTask {

  final MergeRequestMergeDialog dialog;
  final UiContext monitor;
  final ActionLabel jobHandle;
  final MergeRequestMergeOperation operation;

  MergeModeDispatcher(MergeRequestMergeOperation operation, MergeRequestMergeDialog dialog, UiContext monitor, ActionLabel jobHandle) {
    this.operation = operation;
    this.dialog = dialog;
    this.monitor = monitor;
    this.jobHandle = jobHandle;
  }

  @Override
  protected void execute() {
    final MergeMode mergeMode = dialog.getMergeMode();

    if (mergeMode == MergeMode.SERVER) {
      // Only the server merge uses the dialog's message, which is null when the editor was left
      // empty.
      final String commitMessage = dialog.getCommitMessage();
      final GitLabServerMergeJob job = new GitLabServerMergeJob(operation.connection, operation.repoRef.getCommitId(), operation.project, commitMessage, operation.options,
              operation.context, operation.taskRunner, monitor);
      operation.taskRunner.getGitContext().run(job, jobHandle);
    } else if (mergeMode == MergeMode.CLOSE) {
      // Closing posts this fixed text as the close message; no dialog input is used.
      ManualCloseMessage message = new ManualCloseMessage(operation.connection, "Thanks. This merge request has been integrated manually.", operation.context);

      final CloseMergeTask task = new CloseMergeTask(operation.project, ((GitLabContext)operation.connection.getData()).getTarget().getRepository(), message, operation.options, monitor);
      operation.taskRunner.getGitContext().run(task, jobHandle);
    } else {
      // Any mode other than SERVER or CLOSE must be LOCAL; a null mode fails this check.
      Check.isTrue(mergeMode == MergeMode.LOCAL);

      final LocalMergeTask task = new LocalMergeTask(operation.connection.getData(), operation.project.getRepository(), GitLabMergeRequestNames.gitLabNames);
      operation.taskRunner.getGitContext().run(task, jobHandle);
    }
  }
}
