/*
 * Task passed to the overwrite and force-push dialogs; executing it runs the stored continuation.
 */
package norterex;

class ForcePushTask extends AbstractTask {
    final Runnable continuation;

    ForcePushTask(Runnable andThen) {
        this.continuation = andThen;
    }

    @Override
    protected void execute() {
        continuation.run();
    }
}
