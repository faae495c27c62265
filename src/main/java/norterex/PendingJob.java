package norterex;

/** Something attached to a task while the task waits to run. */
public interface PendingJob {
    void activate();

    /** Detaches it; {@code finished}: the task has run. */
    void cancel(boolean finished);
}
