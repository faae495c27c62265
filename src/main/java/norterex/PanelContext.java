package norterex;

import org.jetbrains.annotations.NotNull;

// what a hosting panel's control is created with: the window it lives in and the settings it keeps its layout in
public final class PanelContext {
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final ViewSettings settings;

    public PanelContext(@NotNull UiContext uiContext, @NotNull ViewSettings settings) {
        this.uiContext = uiContext;
        this.settings = settings;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    @NotNull
    public ViewSettings getSettings() {
        return settings;
    }
}
