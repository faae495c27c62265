/*
 * Action that forwards each hosting item to the provider registered under its key and treats every
 * pair of items as equal when compared.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates each hosting item to the provider registered for it.
 */
class ProviderAction extends AbstractProviderAction {

   final ProviderList owner;

   ProviderAction(final ProviderList p, final String name) {
      super(name);
      owner = p;
   }

   public void execute(@NotNull final HostingItem item, @NotNull final DescriptionBuilder builder) {
      final HostingProvider provider = ProviderRegistry.providerFor(item.getProviderKey());
      provider.execute(item, builder);
   }

   public int compare(@NotNull final HostingItem item, @NotNull final HostingItem other, final boolean reverse) {
      // Returns 0 for every pair regardless of reverse, so this action imposes no ordering.
      return 0;
   }

   @Override
   public void execute(@NotNull final Object item, @NotNull final DescriptionBuilder builder) {
      // The untyped overrides cast to HostingItem; other types fail with ClassCastException.
      execute((HostingItem) item, builder);
   }

   @Override
   public int compare(@NotNull final Object item, @NotNull final Object other, final boolean reverse) {
      return compare((HostingItem) item, (HostingItem) other, reverse);
   }

}
