/*
 * Contract for a panel that opens, closes and removes hosting items, builds its SWT control, and
 * runs an item with optional options and a callback.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingPanel {

   public void open(@NotNull final HostingItem item) throws MissingFileException;

   public void close(@NotNull final HostingItem item);

   public void remove(@NotNull final HostingItem item);

   @NotNull
   public Control createControl(@NotNull final PanelContext context, @NotNull Composite parent);

   public void addListener(@NotNull final PrefStore listener);

   void execute(final HostingItem item, @Nullable final ActionOptions options, final Runnable callback);

   void setContext(@NotNull final CheckingEditorRegistry registry);
}
