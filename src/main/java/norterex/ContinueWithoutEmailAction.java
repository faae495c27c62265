package norterex;

class ContinueWithoutEmailAction extends AbstractChoiceTask {
  final Runnable onContinue;
  final CommitController owner;

  ContinueWithoutEmailAction(CommitController owner, Runnable onContinue) {
    this.owner = owner;
    this.onContinue = onContinue;
  }

  @Override
  protected void onNo() {
    this.onContinue.run();
  }

  @Override
  protected void onYes() {
    this.owner.onCancel.run();
  }
}
