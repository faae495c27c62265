/*
 * Delivers a loaded Log graph. Unless the refresh was cancelled, it stores the graph, view, log
 * data and branch tracker into the shared state under the state's lock, then passes the loader and
 * state to the Log callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Hands a Log graph that has been built to the Log's state and tells the Log window, unless the refresh was cancelled. */
public final class RefreshCallback {
    @NotNull
    private final LogGraphLoader loader;
    @NotNull
    private final LogCallback callback;
    @NotNull
    private final DefaultLogContext state;
    @NotNull
    private final CancelFlag cancelFlag;
    @Nullable
    private final LogData data;
    @Nullable
    private final BranchTrackingState tracker;
    @NotNull
    private final GitFlowContext view;

    public RefreshCallback(@NotNull LogGraphLoader loader, @NotNull LogCallback callback, @NotNull DefaultLogContext state, @NotNull CancelFlag cancelFlag,
                           @Nullable LogData data, @Nullable BranchTrackingState tracker, @NotNull GitFlowContext view) {
        this.loader = loader;
        this.callback = callback;
        this.state = state;
        this.cancelFlag = cancelFlag;
        this.data = data;
        this.tracker = tracker;
        this.view = view;
    }

    public void publish(@NotNull LogGraph graph) {
        // Checked before any write, so a cancelled refresh leaves the state's previous graph and
        // view in place.
        if (cancelFlag.isCancelled()) {
            return;
        }
        // Locking on the state object sets the four fields together for any code that reads them
        // under the same lock.
        synchronized (state) {
            state.view = view;
            state.state = graph;
            state.tracker = data;
            state.refTracker = tracker;
        }
        // Called after the lock is released, once all four fields are set.
        callback.graphLoaded(loader, state);
    }
}
