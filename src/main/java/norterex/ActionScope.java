package norterex;

import org.jetbrains.annotations.Nullable;

// where the actions of a window take their context from: the view that has the focus
public interface ActionScope {

    // null: no view offers a context now (context actions are disabled)
    @Nullable
    ActionContext getContext();
}
