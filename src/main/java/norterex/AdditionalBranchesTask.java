/*
 * Task passed to the additional-branches dialog; executing it runs the stored continuation.
 */
package norterex;

class AdditionalBranchesTask extends AbstractTask {
    final Runnable continuation;

    AdditionalBranchesTask(Runnable andThen) {
        this.continuation = andThen;
    }

    @Override
    protected void execute() {
        continuation.run();
    }
}
