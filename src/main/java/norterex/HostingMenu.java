/*
 * Menu contributor that lists the registered hosting items sorted by label, one entry action per
 * item bound to the provider for its key, followed by a separator and an "Add Hosting Provider"
 * action. Every action gets the same sorted list and provider state, and reaches the task runner,
 * notifier, diff options and UI context through this menu.
 */
package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class HostingMenu extends MenuContributor {

   final ProviderRegistry registry;
   final TaskRunner context;
   final Notifier sink;
   final DiffOptions options;
   final UiContext monitor;

   HostingMenu(final ProviderRegistry registry, final TaskRunner context, final Notifier sink, final DiffOptions options, final UiContext monitor) {
      super();
      this.registry = registry;
      this.context = context;
      this.sink = sink;
      this.options = options;
      this.monitor = monitor;
   }

   @Override
   protected void fillMenu(@NotNull final Menu2 menu) {
      final Comparator<HostingItem> comp = (o1, o2) -> ComparisonUtil.compare(o1.getLabel(), o2.getLabel());
      // Sorting once here gives the menu order and the list handed to the actions the same
      // sequence.
      final List list = CollectionUtil.sorted(registry.getItems(), comp);
      final ProviderState state = registry.getState();
      for (final Object o : list) {
         final HostingItem item = (HostingItem) o;
         final HostingProvider provider = ProviderRegistry.providerFor(item.getProviderKey());
         menu.add(new ProviderEntryAction(this, ButtonLabels.label(item.getLabel()), provider, item, list, state));
      }
      menu.addSeparator();
      final String title = ButtonLabels.label("Add Hosting Provider");
      menu.add(new AddProviderAction(this, title, list, state));
   }

}
