package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what a repository window gives its actions: the current context, the window and its tab actions
public interface ContextProvider {

    // null: no view has a context now
    @Nullable
    ActionContext getActionContext();

    @NotNull
    UiContext getWindow();

    @NotNull
    ActionBase createNextTabAction();

    @NotNull
    ActionBase createPreviousTabAction();

    @NotNull
    ActionBase createCloseTabAction();
}
