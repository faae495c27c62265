package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The context menu (CONTEXT_MENU) as a keyboard action: the window's actions for the selection, those that don't apply disabled. */
public final class ContextMenuFactories {
    private ContextMenuFactories() {
    }

    @NotNull
    public static ActionFactory create(@NotNull UseCaseProvider provider) {
        return new ContextUseCaseFactory("Context Menu", provider, UseCaseProvider.ANY, false, List.of());
    }
}
