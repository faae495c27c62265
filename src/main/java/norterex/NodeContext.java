package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a sidebar row's action runs: the window of the sidebar. */
public final class NodeContext {
    private final @NotNull UiContext uiContext;

    public NodeContext(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
