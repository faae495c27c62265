package norterex;

import org.jetbrains.annotations.NotNull;

/** The window's git job runner as the history-editing actions get it, with the runner their rewrites go through. */
public interface HistoryEditRunner extends AbortResultMarker {

    @NotNull
    RepoOperationRunner getRunner();
}
