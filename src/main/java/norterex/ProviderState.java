/*
 * Holds the configured hosting accounts in memory. When built with ViewSettings, it loads them
 * from the "hosting.account.N.<field>" keys and the "hosting.accounts" count, and rewrites them
 * through save() on each add or remove. of() gives one shared instance per settings object.
 * getItems returns copies, and list access is synchronized on the instance.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configured hosting accounts; with settings, the accounts are kept in them ("hosting.account.N.*") and survive a restart.
 */
public final class ProviderState {
    /**
     * The order is the index order StoredAccount reads and save() writes: provider key 0, label 1,
     * url 2, user 3, token 4.
     */
    private static final String[] FIELDS = {"provider", "label", "url", "user", "token"};
    /**
     * Weak keys let an entry drop out once its settings object is otherwise unreferenced.
     */
    private static final java.util.Map<ViewSettings, ProviderState> SHARED = new java.util.WeakHashMap<>();

    private final List items = new ArrayList();
    @Nullable
    private final ViewSettings settings;

    public ProviderState() {
        this.settings = null;
    }

    public ProviderState(@NotNull ViewSettings settings) {
        this.settings = settings;
        // A missing count loads no accounts. A missing field loads as "", so a partly written
        // account still loads.
        for (int i = 0; i < settings.getInt("hosting.accounts", 0); i++) {
            String[] values = new String[FIELDS.length];
            for (int f = 0; f < FIELDS.length; f++) {
                values[f] = settings.getString("hosting.account." + i + "." + FIELDS[f], "");
            }
            this.items.add(new StoredAccount(values));
        }
    }

    /** The one state of these settings, which the program's windows and Preferences share. */
    @NotNull
    public static ProviderState of(@NotNull ViewSettings settings) {
        synchronized (SHARED) {
            return SHARED.computeIfAbsent(settings, ProviderState::new);
        }
    }

    @NotNull
    public synchronized List getItems() {
        return new ArrayList(this.items);
    }

    public synchronized void add(@NotNull HostingItem item) {
        this.items.add(item);
        save();
    }

    public synchronized void remove(@NotNull HostingItem item) {
        this.items.remove(item);
        save();
    }

    /** The accounts of the provider registered under {@code providerKey}. */
    @NotNull
    public synchronized List getAccounts(@NotNull String providerKey) {
        List accounts = new ArrayList();
        for (Object item : this.items) {
            if (item instanceof HostingAccount && ((HostingAccount) item).getProviderKey().equals(providerKey)) {
                accounts.add(item);
            }
        }
        return accounts;
    }

    private void save() {
        if (this.settings == null) {
            return;
        }
        // Only HostingAccount items are written, renumbered from 0 without gaps. For example,
        // items [A, non-account X, B] are stored at indexes 0 and 1 with a count of 2, and X stays
        // in memory only.
        int count = 0;
        for (Object item : this.items) {
            if (item instanceof HostingAccount) {
                HostingAccount account = (HostingAccount) item;
                String[] values = {account.getProviderKey(), account.getLabel(), account.getUrl(), account.getUser(), account.getToken()};
                for (int f = 0; f < FIELDS.length; f++) {
                    this.settings.setString("hosting.account." + count + "." + FIELDS[f], values[f]);
                }
                count++;
            }
        }
        // Clears slots left over from a longer list. Going from 3 accounts to 1 sets the fields of
        // indexes 1 and 2 to null. This must run before setInt, because the loop bound reads the
        // old count.
        for (int i = count; i < this.settings.getInt("hosting.accounts", 0); i++) {
            for (String field : FIELDS) {
                this.settings.setString("hosting.account." + i + "." + field, null);
            }
        }
        this.settings.setInt("hosting.accounts", count);
    }

    private static final class StoredAccount implements HostingAccount {
        private final String[] values;

        StoredAccount(@NotNull String[] values) {
            this.values = values;
        }

        @NotNull
        public String getProviderKey() {
            return values[0];
        }

        @NotNull
        public String getLabel() {
            return values[1];
        }

        @NotNull
        public String getUrl() {
            return values[2];
        }

        @NotNull
        public String getUser() {
            return values[3];
        }

        @NotNull
        public String getToken() {
            return values[4];
        }
    }
}
