package norterex;

/** Polled by long-running work; once cancelled, the work stops (a running git process is ended). */
public interface CancelFlag {
    CancelFlag NONE = () -> false;
    CancelFlag NEVER = NONE;
    CancelFlag DEFAULT = NONE;

    boolean isCancelled();

    // tells the owner (e.g. a progress dialog) whether cancelling is possible at the moment
    default void setCancellable(boolean cancellable) {
    }
}
