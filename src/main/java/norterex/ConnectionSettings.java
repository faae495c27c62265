package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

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
    private final List gitHubAccounts = new ArrayList();
    private final List gitLabAccounts = new ArrayList();

    public ConnectionSettings(@NotNull AppContext preferences, @NotNull ClientEnvironmentCreator clientEnvironmentFactory, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, @NotNull CertificateStore certificateStore) {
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
        return new ArrayList(this.gitHubAccounts);
    }

    public synchronized void addGitHubAccount(@NotNull Credentials credentials, @NotNull String token) {
        this.gitHubAccounts.add(new GitHubConfiguration(credentials, token, new ArrayList()));
    }

    /** @return the GitLab accounts, as batches without projects */
    @NotNull
    public synchronized List getGitLabAccounts() {
        return new ArrayList(this.gitLabAccounts);
    }

    public synchronized void addGitLabAccount(@NotNull GitLabConfig config, @NotNull String token) {
        this.gitLabAccounts.add(new MergeRequestBatch(config, token, new ArrayList()));
    }
}
