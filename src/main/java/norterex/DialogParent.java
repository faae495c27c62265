package norterex;

import org.jetbrains.annotations.NotNull;

/** Where a {@link LogModifyHook} opens its dialogs: the window's UI context. */
public interface DialogParent {
    @NotNull
    UiContext getUiContext();
}
