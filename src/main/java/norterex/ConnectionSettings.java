/*
 * Bundles the services the hosting integrations share: the application context, HTTP
 * configuration, request logging, the certificate store and the hosting accounts. Accounts come
 * from two sources: those added through the add methods, kept in this object, and those read from
 * the optional ProviderState on each call. The list getters merge both into fresh lists under the
 * object's lock, so callers may change what they get back without affecting this object.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the hosting integrations share: the application's preferences, HTTP set-up, accepted certificates
 * and the configured hosting accounts.
 */
public final class ConnectionSettings {
    private final AppContext preferences;
    private final ClientEnvironmentCreator clientEnvironmentFactory;
    private final HttpConfig httpConfig;
    private final RequestLogger requestLogger;
    private final CertificateStore certificateStore;
    /**
     * Raw lists: the GitHub list holds GitHubConfiguration items and the GitLab list
     * MergeRequestBatch items, as the add methods create them.
     */
    private final List gitHubAccounts = new ArrayList();
    private final List gitLabAccounts = new ArrayList();
    /** The accounts added in the Hosting menu (kept in the settings); null: only those added here. */
    @Nullable
    private final ProviderState accounts;

    public ConnectionSettings(@NotNull AppContext preferences, @NotNull ClientEnvironmentCreator clientEnvironmentFactory, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, @NotNull CertificateStore certificateStore) {
        // Without a ProviderState only accounts added through the add methods are returned, and
        // isAvailable is false.
        this(preferences, clientEnvironmentFactory, httpConfig, requestLogger, certificateStore, null);
    }

    public ConnectionSettings(@NotNull AppContext preferences, @NotNull ClientEnvironmentCreator clientEnvironmentFactory, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, @NotNull CertificateStore certificateStore, @Nullable ProviderState accounts) {
        this.accounts = accounts;
        this.preferences = preferences;
        this.clientEnvironmentFactory = clientEnvironmentFactory;
        this.httpConfig = httpConfig;
        this.requestLogger = requestLogger;
        this.certificateStore = certificateStore;
    }

    @NotNull
    public AppContext getPreferences() {
        return this.preferences;
    }

    /** The running application (the same object as the preferences). */
    @NotNull
    public AppContext getApplication() {
        // Returns the same field as getPreferences.
        return this.preferences;
    }

    @NotNull
    public ClientEnvironmentCreator getClientEnvironmentFactory() {
        return this.clientEnvironmentFactory;
    }

    @NotNull
    public HttpConfig getHttpConfig() {
        return this.httpConfig;
    }

    @NotNull
    public RequestLogger getRequestLogger() {
        return this.requestLogger;
    }

    @NotNull
    public CertificateStore getCertificateStore() {
        return this.certificateStore;
    }

    /** @return the GitHub accounts, as configurations without repositories */
    @NotNull
    public synchronized List getGitHubAccounts() {
        // Copies the locally added accounts first, then appends one newly built configuration per
        // GitHub account in the ProviderState, so the stored ones come after the added ones and
        // are rebuilt on every call.
        List result = new ArrayList(this.gitHubAccounts);
        for (Object item : this.accounts != null ? this.accounts.getAccounts("GitHub") : new ArrayList()) {
            HostingAccount account = (HostingAccount) item;
            UrlBuilder api = UrlBuilder.of(account.getUrl());
            // The account URL serves both URL slots of the credentials, with an empty user and
            // password; the token travels separately.
            result.add(new GitHubConfiguration(new Credentials(api, api, "", "", null, false, null, null, null), account.getToken(), new ArrayList()));
        }
        return result;
    }

    public synchronized void addGitHubAccount(@NotNull Credentials credentials, @NotNull String token) {
        this.gitHubAccounts.add(new GitHubConfiguration(credentials, token, new ArrayList()));
    }

    /** @return the GitLab accounts, as batches without projects */
    @NotNull
    public synchronized List getGitLabAccounts() {
        List result = new ArrayList(this.gitLabAccounts);
        for (Object item : this.accounts != null ? this.accounts.getAccounts("GitLab") : new ArrayList()) {
            HostingAccount account = (HostingAccount) item;
            // GitLab accounts from the ProviderState become batches with no projects, built from
            // the account URL and token.
            result.add(new MergeRequestBatch(new GitLabConfig(UrlBuilder.of(account.getUrl()), null, false, null, null, null), account.getToken(), new ArrayList()));
        }
        return result;
    }

    public synchronized void addGitLabAccount(@NotNull GitLabConfig config, @NotNull String token) {
        // Synchronized like the getters, so an account added concurrently either appears fully in
        // a later list or not at all.
        this.gitLabAccounts.add(new MergeRequestBatch(config, token, new ArrayList()));
    }

    /** Whether the window offers pull requests: they go through the hosting accounts it keeps. */
    public boolean isAvailable() {
        // Depends only on whether a ProviderState was supplied, not on whether any accounts exist.
        return accounts != null;
    }
}
