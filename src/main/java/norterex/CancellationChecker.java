/*
 * A checked exception that stops cancelled work. check throws it when the given CancelFlag reports
 * cancellation, and its message is always Cancelled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Thrown to stop work whose CancelFlag has been set. */
public class CancellationChecker extends Exception {
    public CancellationChecker() {
        super("Cancelled");
    }

    public CancellationChecker(Throwable cause) {
        super("Cancelled", cause);
    }

    public static void check(@NotNull CancelFlag cancelFlag) throws CancellationChecker {
        // Polls once, so work must call check repeatedly to notice a later cancel.
        if (cancelFlag.isCancelled()) {
            throw new CancellationChecker();
        }
    }
}
