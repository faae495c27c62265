/*
 * Holds one GitHub commit comment and builds it from an API JSON object: fromJson takes the commit
 * id and page URL as required fields and fills author, body and creation time through lenient
 * helpers that fall back to an empty string or null. Identity rests on the URL, which also serves
 * as the id, and equality adds the commit id.
 */
package norterex;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A comment on GitHub, bound to a commit; commit comments are of this class itself.
 */
public class Comment {
    private final GithubRepository repository;
    private final String user;
    private final CommitId commitId;
    private final String body;
    private final Date createdAt;
    private final String url;

    public Comment(@NotNull GithubRepository repository, @NotNull String user, @NotNull CommitId commitId, @NotNull String body, @Nullable Date createdAt, @NotNull String url) {
        this.repository = repository;
        this.user = user;
        this.commitId = commitId;
        this.body = body;
        this.createdAt = createdAt;
        this.url = url;
    }

    /** Reads a commit comment object of the GitHub API. */
    @NotNull
    static Comment fromJson(@NotNull JSONObject json, @NotNull GithubRepository repository) {
        return new Comment(repository, userOf(json), new CommitId((String) RestClient.getRequired(json, "commit_id", String.class)),
                           bodyOf(json), createdAtOf(json), (String) RestClient.getRequired(json, "html_url", String.class));
    }

    @NotNull
    static String userOf(@NotNull JSONObject json) {
        // A missing user object or login yields an empty string rather than failing the read.
        JSONObject user = (JSONObject) RestClient.getOptional(json, "user", JSONObject.class);
        String login = user != null ? (String) RestClient.getOptional(user, "login", String.class) : null;
        return login != null ? login : "";
    }

    @NotNull
    static String bodyOf(@NotNull JSONObject json) {
        // A missing body becomes empty, so toString then prints the user followed by ": " and
        // nothing else.
        String body = (String) RestClient.getOptional(json, "body", String.class);
        return body != null ? body : "";
    }

    @Nullable
    static Date createdAtOf(@NotNull JSONObject json) {
        String text = (String) RestClient.getOptional(json, "created_at", String.class);
        try {
            // Instant.parse accepts only ISO-8601 instants; missing or unparsable text gives a
            // null date instead of an exception.
            return text != null ? Date.from(Instant.parse(text)) : null;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** @return what identifies the comment on the server: its URL */
    @NotNull
    public String getId() {
        return this.url;
    }

    @NotNull
    public GithubRepository getRepository() {
        return this.repository;
    }

    /** @return the login of the author */
    @NotNull
    public String getUser() {
        return this.user;
    }

    @NotNull
    public CommitId getCommitId() {
        return this.commitId;
    }

    @NotNull
    public String getBody() {
        return this.body;
    }

    @Nullable
    public Date getCreatedAt() {
        return this.createdAt;
    }

    @NotNull
    public String getUrl() {
        return this.url;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a plain Comment; the
        // hash uses only the URL, which stays consistent because equal comments share it.
        return o != null && o.getClass() == getClass() && ((Comment) o).url.equals(this.url) && ((Comment) o).commitId.equals(this.commitId);
    }

    @Override
    public int hashCode() {
        return this.url.hashCode();
    }

    @Override
    public String toString() {
        return this.user + ": " + this.body;
    }
}
