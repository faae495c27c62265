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
    // git's last resort where no user.email is set (a blank one is taken as none), instead of guessing one or failing
    EnvironmentProvider.get(false).putIfAbsent("EMAIL", " ");
    this.onContinue.run();
  }

  @Override
  protected void onYes() {
    this.owner.onCancel.run();
  }
}
