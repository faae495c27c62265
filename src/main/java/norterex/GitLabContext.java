package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A GitLab merge request as the API describes it: its number (iid) in the target project, title, text and branches.
 */
public final class GitLabContext {
    private final long iid;
    private final String title;
    private final String description;
    private final String url;
    private final String sha;
    private final Target source;
    private final Target target;

    public GitLabContext(long iid, @NotNull String title, @Nullable String description, @Nullable String url, @Nullable String sha, @NotNull Target source, @NotNull Target target) {
        this.iid = iid;
        this.title = title;
        this.description = description;
        this.url = url;
        this.sha = sha;
        this.source = source;
        this.target = target;
    }

    /**
     * Reads a merge request object of the GitLab API (v4) of the given target project.
     *
     * @param sourceProject the source project, if it is not the target project (a fork)
     */
    @NotNull
    static GitLabContext fromJson(@NotNull JSONObject json, @NotNull Repository targetProject, @Nullable Repository sourceProject) {
        return new GitLabContext((Long) RestClient.getRequired(json, "iid", Long.class),
                                 (String) RestClient.getRequired(json, "title", String.class),
                                 (String) RestClient.getOptional(json, "description", String.class),
                                 (String) RestClient.getOptional(json, "web_url", String.class),
                                 (String) RestClient.getOptional(json, "sha", String.class),
                                 new Target(sourceProject != null ? sourceProject : targetProject, (String) RestClient.getRequired(json, "source_branch", String.class)),
                                 new Target(targetProject, (String) RestClient.getRequired(json, "target_branch", String.class)));
    }

    public long getIid() {
        return this.iid;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public String getDescription() {
        return this.description;
    }

    @Nullable
    public String getUrl() {
        return this.url;
    }

    /** @return the head commit of the source branch when the merge request was read */
    @Nullable
    public String getSha() {
        return this.sha;
    }

    @NotNull
    public Target getSource() {
        return this.source;
    }

    @NotNull
    public Target getTarget() {
        return this.target;
    }

    /** @return GitLab's default merge commit message for this merge request */
    @NotNull
    public String getDefaultMessage() {
        return "Merge branch '" + this.source.name + "' into '" + this.target.name + "'\n\n" + this.title + "\n\nSee merge request " + this.target.repository.getPath() + "!" + this.iid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GitLabContext && ((GitLabContext) o).iid == this.iid && ((GitLabContext) o).target.repository.equals(this.target.repository);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.iid) * 31 + this.target.repository.hashCode();
    }

    @Override
    public String toString() {
        return "!" + this.iid + " " + this.title;
    }

    /**
     * A branch of a project.
     */
    public static final class Target {
        private final Repository repository;
        private final String name;

        public Target(@NotNull Repository repository, @NotNull String name) {
            this.repository = repository;
            this.name = name;
        }

        @NotNull
        public Repository getRepository() {
            return this.repository;
        }

        @NotNull
        public String getName() {
            return this.name;
        }
    }
}
