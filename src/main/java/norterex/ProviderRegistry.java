/*
 * Keeps one static map from key to HostingProvider, which every instance shares, and gives each
 * instance a ProviderState for its accounts. Registration, lookup and key listing synchronize on
 * the class, so they can run on any thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting providers by key, and the configured accounts.
 */
public final class ProviderRegistry {
    private static final Map providers = new HashMap();

    private final ProviderState state;

    public ProviderRegistry(@NotNull ProviderState state) {
        this.state = state;
    }

    public static synchronized void register(@NotNull String key, @NotNull HostingProvider provider) {
        // Registering again under the same key replaces the earlier provider.
        providers.put(key, provider);
    }

    @NotNull
    public static synchronized HostingProvider providerFor(@NotNull String key) {
        HostingProvider provider = (HostingProvider) providers.get(key);
        if (provider == null) {
            // An unregistered key fails here instead of yielding null.
            throw new IllegalStateException("No hosting provider registered for '" + key + "'");
        }
        return provider;
    }

    // the keys of the registered providers, sorted
    @NotNull
    public static synchronized List getKeys() {
        List keys = new ArrayList(providers.keySet());
        Collections.sort(keys);
        return keys;
    }

    @NotNull
    public List getItems() {
        return this.state.getItems();
    }

    @NotNull
    public ProviderState getState() {
        return this.state;
    }
}
