/*
 * Runs once the checkout-file dialog has finished. It reads the chosen target path and which
 * version was confirmed, then submits a CheckoutFileJob to the action's tracker.
 */
package norterex;

import java.nio.file.Path;

class CheckoutFileTask extends AbstractTask {

  final CheckoutFileDialog dialog;
  final FileChange fileState;
  final RepoKey repository;
  final LogCheckoutFileAction action;

  CheckoutFileTask(LogCheckoutFileAction action,
                   CheckoutFileDialog dialog,
                   FileChange fileState,
                   RepoKey repository)
  {
    this.action = action;
    this.dialog = dialog;
    this.fileState = fileState;
    this.repository = repository;
  }

  @Override
  protected void execute() {
    final Path targetPath = dialog.getTargetPath();
    // true means the "Save Before" button was confirmed.
    boolean usePrevious = dialog.isConfirmed();
    action.tracker.submit(
       new CheckoutFileJob(fileState, targetPath, usePrevious, repository, action.clientFactory));
  }
}
