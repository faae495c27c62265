package norterex;

import org.jetbrains.annotations.NotNull;

/** The tabbed views at the bottom of a window (Details, Output, ...). */
@FunctionalInterface
public interface StatusBar {
    /** Brings the view with that id to front. */
    void select(@NotNull String viewId);
}
