/*
 * Task that runs its controller's onCancel callback; CommitController hands it to the missing-name
 * error dialog.
 */
package norterex;

class CancelCommitAction extends AbstractTask {
  final CommitController owner;

  CancelCommitAction(CommitController owner) {
    this.owner = owner;
  }

  @Override
  protected void execute() {
    this.owner.onCancel.run();
  }
}
