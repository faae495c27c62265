/*
 * Menu action that, when performed, opens a page for adding a hosting provider, handing it the
 * menu's sorted item list, provider state, task runner and UI context.
 */
package norterex;

import java.util.List;

class AddProviderAction extends ActionBase {

   final List items;
   final ProviderState state;

   final HostingMenu parent;

   AddProviderAction(final HostingMenu menu, final String text, final List list, final ProviderState providerState) {
      super(text);
      parent = menu;
      items = list;
      state = providerState;
   }

   @Override
   protected void perform() {
      final AddHostingProviderPage page = new AddHostingProviderPage(items, state, parent.context, parent.monitor);
      page.open(new AddProviderCallback(this, page));
   }

}
