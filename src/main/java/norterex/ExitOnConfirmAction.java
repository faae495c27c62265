/*
 * Ends the process when the out-of-memory dialog's action runs: ImageLoader is shut down first,
 * then the JVM exits with status -1.
 */
package norterex;

class ExitOnConfirmAction extends AbstractTask {

  final AssertionHandler owner;

  ExitOnConfirmAction(AssertionHandler owner) {
    this.owner = owner;
  }

  @SuppressWarnings("UseOfSystemOutOrSystemErr")
  @Override
  protected void execute() {
    ImageLoader.shutdown();
    System.exit(-1);
  }
}
