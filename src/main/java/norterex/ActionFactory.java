package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// makes what a FactoryAction does for the context it is started in
public interface ActionFactory {

    @NotNull
    String getText();

    // null: the action does not apply to this context (it is disabled)
    @Nullable
    Runnable create(@NotNull ActionContext context);
}
