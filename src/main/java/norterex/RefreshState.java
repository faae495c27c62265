package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the GitHub refreshes of a session have read: pull requests, comments, and the last error message.
 * The pull requests are handed on to the listener on the UI thread.
 */
public final class RefreshState {
    private final ApiSession session;
    private final GitHubConfiguration configuration;
    private final Map localPullRequests;
    private final boolean showSslWarning;
    private final Options listener;

    private final Set repositories = new HashSet();
    private final Set pullRequests = new HashSet();
    private final Collection comments = new ArrayList();
    private boolean commentsEnabled;
    private boolean commentsTruncated;
    private String message;

    /**
     * @param localPullRequests the pull requests fetched into the local repository, by their head commit
     * @param showSslWarning    whether a failing secure connection is reported to the user
     */
    public RefreshState(@NotNull ApiSession session, @NotNull GitHubConfiguration configuration, @NotNull Map localPullRequests, boolean showSslWarning, @NotNull Options listener) {
        this.session = session;
        this.configuration = configuration;
        this.localPullRequests = localPullRequests;
        this.showSslWarning = showSslWarning;
        this.listener = listener;
    }

    @NotNull
    public ApiSession getSession() {
        return this.session;
    }

    @NotNull
    public GitHubConfiguration getConfiguration() {
        return this.configuration;
    }

    @NotNull
    public Map getLocalPullRequests() {
        return this.localPullRequests;
    }

    public boolean isShowSslWarning() {
        return this.showSslWarning;
    }

    /** @return the repositories of which pull requests have been read */
    @NotNull
    public synchronized Set getRepositories() {
        return new HashSet(this.repositories);
    }

    /** @return the {@link PullRequestEntry}s read last */
    @NotNull
    public synchronized Set getPullRequests() {
        return new HashSet(this.pullRequests);
    }

    @Nullable
    public synchronized String getMessage() {
        return this.message;
    }

    public synchronized void setMessage(@Nullable String message) {
        this.message = message;
    }

    /**
     * @param truncated whether a listing stopped at its page limit
     */
    public void setPullRequests(@NotNull Collection entries, boolean truncated, @NotNull ClientEnvironmentProvider environment) {
        String message;
        synchronized (this) {
            this.pullRequests.clear();
            this.pullRequests.addAll(entries);
            this.repositories.clear();
            for (Object entry : entries) {
                this.repositories.add(((PullRequestEntry) entry).getRepository());
            }
            message = this.message;
        }
        Collection copy = new ArrayList(entries);
        ImageLoader.asyncExec(() -> this.listener.setPullRequests(this.session, copy, !truncated, message));
    }

    /**
     * @param secondFactors the second authentication factor used per repository
     * @param enabled       whether comments are read at all
     * @param truncated     whether a listing stopped at its page limit
     */
    public synchronized void setComments(@NotNull Collection comments, @NotNull Map secondFactors, boolean enabled, boolean truncated, @NotNull ClientEnvironmentProvider environment)
            throws GitException2 {
        this.comments.clear();
        this.comments.addAll(comments);
        this.commentsEnabled = enabled;
        this.commentsTruncated = truncated;
    }

    /** @return the {@link Comment}s read last */
    @NotNull
    public synchronized Collection getComments() {
        return new ArrayList(this.comments);
    }

    public synchronized boolean isCommentsEnabled() {
        return this.commentsEnabled;
    }

    public synchronized boolean isCommentsTruncated() {
        return this.commentsTruncated;
    }
}
