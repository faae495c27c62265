package norterex;

import org.jetbrains.annotations.NotNull;

// what a tool bar or menu entry does when chosen, in the context of its view
@FunctionalInterface
public interface ActionCallback {
    void perform(@NotNull ActionContext context);
}
