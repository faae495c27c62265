package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a repository's issues are: the issue tracker's address and the project key.
 */
public final class IssueRef {
    private final String url;
    private final String project;

    public IssueRef(@NotNull String url, @NotNull String project) {
        this.url = url;
        this.project = project;
    }

    /** @return the tracker's base address, e.g. https://jira.example.com */
    @NotNull
    public String getUrl() {
        return this.url;
    }

    @NotNull
    public String getProject() {
        return this.project;
    }
}
