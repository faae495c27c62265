package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;

/** An entry of a {@link ToolbarBuilder}'s tool bar; {@code context} gives what its actions work on. */
interface ToolbarItem {
    void fill(@NotNull ToolBar toolBar, @NotNull Supplier<ActionContext> context);
}
