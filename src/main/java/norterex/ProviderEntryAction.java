/*
 * Menu action for one hosting item that, when performed, starts its provider's operation through
 * ProviderFactory with the menu's runner, notifier, diff options and UI context.
 */
package norterex;

import java.util.List;

class ProviderEntryAction extends ActionBase {

   final HostingProvider provider;
   final HostingItem item;
   final List items;
   final ProviderState state;

   final HostingMenu parent;

   ProviderEntryAction(final HostingMenu menu, final String text, final HostingProvider provider, final HostingItem item, final List items, final ProviderState state) {
      super(text);
      parent = menu;
      this.provider = provider;
      this.item = item;
      this.items = items;
      this.state = state;
      setVisibility(Visibility.off);
   }

   @Override
   protected void perform() {
      // The parent menu's fields are read at perform time, not copied at construction.
      ProviderFactory.startOperation(provider, item, items, state, parent.context, parent.sink, parent.options, parent.monitor);
   }

}
