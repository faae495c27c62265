/*
 * Pairs a GitLab account's configuration and token with a raw list of projects. withRepositories
 * gives a new batch with another list, which is how loadProjects attaches the projects found for a
 * session.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab account (server, personal access token) together with the projects of a session that live on its server.
 */
public final class MergeRequestBatch {
    private final GitLabConfig config;
    private final String token;
    private final List repositories;

    public MergeRequestBatch(@NotNull GitLabConfig config, @NotNull String token, @NotNull List repositories) {
        this.config = config;
        this.token = token;
        // The list is wrapped read-only but not copied, so later changes to the caller's list
        // still show through.
        this.repositories = Collections.unmodifiableList(repositories);
    }

    @NotNull
    public static List getRepositories(@NotNull MergeRequestBatch batch) {
        return batch.repositories;
    }

    @NotNull
    public GitLabConfig getConfig() {
        return this.config;
    }

    @NotNull
    public String getToken() {
        return this.token;
    }

    @NotNull
    public MergeRequestBatch withRepositories(@NotNull List repositories) {
        return new MergeRequestBatch(this.config, this.token, repositories);
    }
}
