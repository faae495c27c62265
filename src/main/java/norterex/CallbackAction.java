/*
 * Task adapter that runs a plain Runnable when executed, used as a dialog callback.
 */
package norterex;

class CallbackAction extends AbstractTask {
  final Runnable callback;

  CallbackAction(Runnable callback) {
    this.callback = callback;
  }

  @Override
  protected void execute() {
    callback.run();
  }
}
