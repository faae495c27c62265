/*
 * An action that opens the merge dialog for a GitLab merge request, pre-filled with the request's
 * default message, and hands the dialog to a MergeModeDispatcher that starts the chosen job. Its
 * package-visible fields are read by that dispatcher to build the jobs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeRequestMergeOperation extends ActionBase {

  final MergeRequest connection;
  final LocalPullRequest repoRef;
  final ApiSession project;
  final RepoEnvironment taskRunner;
  final RepoInfo options;
  final ConnectionSettings context;

  public MergeRequestMergeOperation(@NotNull final MergeRequest connection, @NotNull final LocalPullRequest pullRequest, @NotNull final ApiSession project, @NotNull final RepoEnvironment taskRunner, @NotNull final RepoInfo options, @NotNull final ConnectionSettings context) {
    this.connection = connection;
    repoRef = pullRequest;
    this.project = project;
    this.taskRunner = taskRunner;
    this.options = options;
    this.context = context;

    this.setText(ButtonLabels.toLabel("Merge Merge Request"));
  }

  @Override
  protected void perform() {
    final ActionLabel actionLabel = new ActionLabel("Merge Merge Request");
    final UiContext monitor = taskRunner.getUiContext();

    // The taskRunner serves both as the dialog's commit context and, later, as the runner of the
    // chosen job.
    final MergeRequestMergeDialog dialog = new MergeRequestMergeDialog(project, ((GitLabContext)this.connection.getData()).getDefaultMessage(), taskRunner, context.getApplication().getHelp().getContext(), monitor);
    // The dispatcher is given the dialog so it can read the mode and message after confirmation.
    dialog.show(new MergeModeDispatcher(this, dialog, monitor, actionLabel));

  }
}
