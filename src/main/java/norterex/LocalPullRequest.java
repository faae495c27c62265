package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull (merge) request whose head has been fetched into the local repository.
 */
public final class LocalPullRequest {
    private final Object repository;
    private final long number;
    private final String title;
    private final CommitId commitId;

    /**
     * @param repository the hosted repository the request merges into (e.g. a {@link GithubRepository})
     */
    public LocalPullRequest(@NotNull Object repository, long number, @NotNull String title, @NotNull CommitId commitId) {
        this.repository = repository;
        this.number = number;
        this.title = title;
        this.commitId = commitId;
    }

    /** @return the repository and number, which identify the request on the server */
    @NotNull
    public ConfirmActionPair getKey() {
        return new ConfirmActionPair(this.repository, this.number);
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    /** @return the local commit of the request's head */
    @NotNull
    public CommitId getCommitId() {
        return this.commitId;
    }
}
