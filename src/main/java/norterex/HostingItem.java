package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A configured hosting provider account, as listed in the Hosting menu.
 */
public interface HostingItem {
    @NotNull
    String getLabel();

    /** @return the key under which the account's {@link HostingProvider} is registered */
    @NotNull
    String getProviderKey();
}
