package norterex;

import org.jetbrains.annotations.NotNull;

// what a hosting provider's run gets besides the account: the UI to ask the user through
public final class ImportParams {
    @NotNull
    private final UiContext uiContext;

    private ImportParams(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }

    @NotNull
    public static ImportParams of(@NotNull UiContext uiContext) {
        return new ImportParams(uiContext);
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
