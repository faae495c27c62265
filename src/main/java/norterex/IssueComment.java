package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A comment in the conversation of a pull request, bound to a commit of it.
 */
public final class IssueComment extends Comment {
    public IssueComment(@NotNull GithubRepository repository, @NotNull String user, @NotNull CommitId commitId, @NotNull String body, @Nullable Date createdAt, @NotNull String url) {
        super(repository, user, commitId, body, createdAt, url);
    }

    /** Reads an issue comment object of the GitHub API, bound to the given commit. */
    @NotNull
    static IssueComment fromJson(@NotNull JSONObject json, @NotNull GithubRepository repository, @NotNull CommitId commitId) {
        return new IssueComment(repository, userOf(json), commitId, bodyOf(json), createdAtOf(json), (String) RestClient.getRequired(json, "html_url", String.class));
    }
}
