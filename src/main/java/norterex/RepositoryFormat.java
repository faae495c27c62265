package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider's name and its words for what it reviews ("pull request", "merge request").
 */
public final class RepositoryFormat {
    private final String providerName;
    private final String requestName;
    private final String requestsName;
    private final String requestTitle;
    private final String requestsTitle;
    private final String idPrefix;

    /**
     * @param idPrefix the short prefix of ids and image names, e.g. "Pr" or "Mr"
     */
    public RepositoryFormat(@NotNull String providerName, @NotNull String requestName, @NotNull String requestsName, @NotNull String requestTitle, @NotNull String requestsTitle, @NotNull String idPrefix) {
        this.providerName = providerName;
        this.requestName = requestName;
        this.requestsName = requestsName;
        this.requestTitle = requestTitle;
        this.requestsTitle = requestsTitle;
        this.idPrefix = idPrefix;
    }

    /** @return e.g. "GitHub" */
    @NotNull
    public String getProviderName() {
        return this.providerName;
    }

    /** @return e.g. "pull request" */
    @NotNull
    public String getRequestName() {
        return this.requestName;
    }

    /** @return e.g. "pull requests" */
    @NotNull
    public String getRequestsName() {
        return this.requestsName;
    }

    /** @return e.g. "Pull Request" */
    @NotNull
    public String getRequestTitle() {
        return this.requestTitle;
    }

    /** @return e.g. "Pull Requests" */
    @NotNull
    public String getRequestsTitle() {
        return this.requestsTitle;
    }

    @NotNull
    public String getIdPrefix() {
        return this.idPrefix;
    }

    @Override
    public String toString() {
        return this.providerName;
    }
}
