package norterex;

/** Sleeping and waiting without checked interruptions: an interrupt ends the wait and stays set on the thread. */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void sleep(double seconds) {
        // Truncates to whole milliseconds: 1.5 gives 1500 and 0.0004 gives 0.
        sleep((long) (seconds * 1000));
    }

    public static void sleepSeconds(double seconds) {
        sleep(seconds);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** waits until the lock is notified; the caller holds the lock */
    public static void waitOn(Object lock) {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            // The wait ends on interrupt without the lock being notified, so callers must check
            // their condition again.
            Thread.currentThread().interrupt();
        }
    }
}
