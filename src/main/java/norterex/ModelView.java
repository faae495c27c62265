package norterex;

import org.jetbrains.annotations.NotNull;

/** What the Log shows: its graph and whether a text filter is applied. */
public interface ModelView {
    /** Whether the rows are filtered by text. */
    boolean hasTrackedRef();

    /** The number of rows. */
    int getCount();

    @NotNull
    LogGraph getState();
}
