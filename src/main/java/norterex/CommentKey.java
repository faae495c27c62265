/*
 * Value key of a comment: two keys are equal when both the id and the pull request are equal, the
 * hash is 31 times the pull request's hash plus the id's hash, and toString gives the pull
 * request, a slash and the id, e.g. ending in "/42".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a comment: the pull request it belongs to and its id there.
 */
public final class CommentKey {
    private final PullRequest pullRequest;
    private final long id;

    public CommentKey(@NotNull PullRequest pullRequest, long id) {
        this.pullRequest = pullRequest;
        this.id = id;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return this.pullRequest;
    }

    public long getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommentKey && ((CommentKey) o).id == this.id && ((CommentKey) o).pullRequest.equals(this.pullRequest);
    }

    @Override
    public int hashCode() {
        return this.pullRequest.hashCode() * 31 + Long.hashCode(this.id);
    }

    @Override
    public String toString() {
        return this.pullRequest + "/" + this.id;
    }
}
