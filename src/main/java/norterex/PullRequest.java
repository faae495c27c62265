/*
 * Immutable value for a pull request read from a GitHub API object, with its head and base
 * branches as nested Branch values. fromJson requires number, title, head and base, and in each
 * branch repo, ref and sha; it reads body and html_url as optional. Equality and hash use only the
 * number and the target branch's repository, so two reads of one request with a changed title or
 * head commit are equal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * A pull request: its number in the target repository, title, text, and the branches it merges (head into target).
 */
public final class PullRequest {
    private final long number;
    private final String title;
    private final String body;
    private final String url;
    private final Branch head;
    private final Branch targetBranch;

    public PullRequest(long number, @NotNull String title, @Nullable String body, @Nullable String url, @NotNull Branch head, @NotNull Branch targetBranch) {
        this.number = number;
        this.title = title;
        this.body = body;
        this.url = url;
        this.head = head;
        this.targetBranch = targetBranch;
    }

    /** Reads a pull request object of the GitHub API. */
    @NotNull
    public static PullRequest fromJson(@NotNull JSONObject json) {
        // The API's "base" object becomes targetBranch and "html_url" becomes url. The Long cast
        // matches json-simple, which parses JSON integers as Long.
        return new PullRequest((Long) RestClient.getRequired(json, "number", Long.class),
                               (String) RestClient.getRequired(json, "title", String.class),
                               (String) RestClient.getOptional(json, "body", String.class),
                               (String) RestClient.getOptional(json, "html_url", String.class),
                               Branch.fromJson((JSONObject) RestClient.getRequired(json, "head", JSONObject.class)),
                               Branch.fromJson((JSONObject) RestClient.getRequired(json, "base", JSONObject.class)));
    }

    public long getNumber() {
        return this.number;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public String getBody() {
        return this.body;
    }

    @Nullable
    public String getUrl() {
        return this.url;
    }

    /** @return the branch whose commits are to be merged */
    @NotNull
    public Branch getHead() {
        return this.head;
    }

    /** @return the branch into which the pull request merges */
    @NotNull
    public Branch getTargetBranch() {
        return this.targetBranch;
    }

    @Override
    public boolean equals(Object o) {
        // A number identifies a pull request only within its base repository, so the pair is
        // compared. The head branch's repository, which can be a fork, is left out.
        return o instanceof PullRequest && ((PullRequest) o).number == this.number && ((PullRequest) o).targetBranch.repository.equals(this.targetBranch.repository);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash alike. For example, number 7
        // gives 7 * 31 = 217 plus the repository's hash.
        return Long.hashCode(this.number) * 31 + this.targetBranch.repository.hashCode();
    }

    @Override
    public String toString() {
        return "#" + this.number + " " + this.title;
    }

    /**
     * A branch of a repository, with the commit it pointed to when the pull request was read.
     */
    public static final class Branch {
        private final GithubRepository repository;
        private final String name;
        /**
         * The commit id from "sha" at the time the request was read. It does not follow later
         * pushes to the branch.
         */
        private final String sha;

        public Branch(@NotNull GithubRepository repository, @NotNull String name, @NotNull String sha) {
            this.repository = repository;
            this.name = name;
            this.sha = sha;
        }

        @NotNull
        static Branch fromJson(@NotNull JSONObject json) {
            return new Branch(GithubRepository.fromJson((JSONObject) RestClient.getRequired(json, "repo", JSONObject.class)),
                              (String) RestClient.getRequired(json, "ref", String.class),
                              (String) RestClient.getRequired(json, "sha", String.class));
        }

        @NotNull
        public GithubRepository getRepository() {
            return this.repository;
        }

        @NotNull
        public String getName() {
            return this.name;
        }

        @NotNull
        public String getSha() {
            return this.sha;
        }
    }
}
