package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A review comment of a pull request on a line of a file.
 */
public final class GitHubReviewComment extends Comment {
    private final String path;
    private final Integer position;

    /**
     * @param position the line in the diff the comment is on, or null if the comment is outdated
     */
    public GitHubReviewComment(@NotNull GithubRepository repository, @NotNull String user, @NotNull CommitId commitId, @NotNull String body, @Nullable Date createdAt, @NotNull String path, @NotNull String url, @Nullable Integer position) {
        super(repository, user, commitId, body, createdAt, url);
        this.path = path;
        this.position = position;
    }

    /** Reads a review comment object of the GitHub API. */
    @NotNull
    static GitHubReviewComment fromJson(@NotNull JSONObject json, @NotNull GithubRepository repository) {
        Long position = (Long) RestClient.getOptional(json, "position", Long.class);
        return new GitHubReviewComment(repository, userOf(json), new CommitId((String) RestClient.getRequired(json, "commit_id", String.class)), bodyOf(json), createdAtOf(json),
                                       (String) RestClient.getRequired(json, "path", String.class), (String) RestClient.getRequired(json, "html_url", String.class),
                                       position != null ? position.intValue() : null);
    }

    @NotNull
    public String getPath() {
        return this.path;
    }

    @Nullable
    public Integer getPosition() {
        return this.position;
    }
}
