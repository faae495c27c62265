/*
 * Immutable value that pairs a pull request with the repository it was listed for and its
 * direction. Instances come only from create, and equality and hashing use all three fields, so
 * entries can serve as set members and map keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request as listed for a repository, with its direction.
 */
public final class PullRequestEntry {
    private final GithubRepository repository;
    private final PullRequestDirection direction;
    private final PullRequest pullRequest;

    private PullRequestEntry(@NotNull GithubRepository repository, @NotNull PullRequestDirection direction, @NotNull PullRequest pullRequest) {
        this.repository = repository;
        this.direction = direction;
        this.pullRequest = pullRequest;
    }

    @NotNull
    public static PullRequestEntry create(@NotNull GithubRepository repository, @NotNull PullRequestDirection direction, @NotNull PullRequest pullRequest) {
        return new PullRequestEntry(repository, direction, pullRequest);
    }

    @NotNull
    public GithubRepository getRepository() {
        return this.repository;
    }

    @NotNull
    public PullRequestDirection getDirection() {
        return this.direction;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return this.pullRequest;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof PullRequestEntry)) {
            return false;
        }
        PullRequestEntry other = (PullRequestEntry) o;
        // The direction is compared by identity, while repository and pull request use equals.
        // hashCode hashes the same three fields, so equal entries hash alike.
        return this.repository.equals(other.repository) && this.direction == other.direction && this.pullRequest.equals(other.pullRequest);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.repository, this.direction, this.pullRequest);
    }

    @Override
    public String toString() {
        // The text shows the pull request followed by the direction in parentheses, and the
        // repository is left out.
        return this.pullRequest + " (" + this.direction + ")";
    }
}
