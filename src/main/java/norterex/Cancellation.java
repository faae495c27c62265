package norterex;

/** Cancellation of the work running on the current thread: a thread that was interrupted stops at the next check. */
public final class Cancellation {
    private Cancellation() {
    }

    public static void check() throws AuthException {
        if (Thread.currentThread().isInterrupted()) {
            throw new AuthException();
        }
    }
}
