package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GitHub REST API (v3) for one repository.
 */
public final class GitHubApi {
    private final GitHubApiClient client;
    private final GithubRepository repository;

    public GitHubApi(@NotNull GitHubApiClient client, @NotNull GithubRepository repository) {
        this.client = client;
        this.repository = repository;
    }

    @NotNull
    public GithubRepository getRepository() {
        return this.repository;
    }

    /** @return the API for another repository, with the same account */
    @NotNull
    public GitHubApi forRepository(@NotNull GithubRepository repository) {
        return new GitHubApi(this.client, repository);
    }

    @NotNull
    @SneakyThrows
    public RemoteInfo getRemoteInfo() {
        JSONObject json = (JSONObject) this.client.get(this.repository.getPath(), JSONObject.class);
        JSONObject parent = (JSONObject) RestClient.getOptional(json, "parent", JSONObject.class);
        List branches = new ArrayList();
        this.client.forEachPage(this.repository.getPath() + "/branches", new PageVisitor() {
            @Override
            public void visit(JSONObject item) {
                branches.add(RestClient.getRequired(item, "name", String.class));
            }
        });
        return new RemoteInfo(GithubRepository.fromJson(json), parent != null ? GithubRepository.fromJson(parent) : null, branches);
    }

    /**
     * Lists the open pull requests into this repository.
     *
     * @param pageLimit the number of pages after which the listing stops as truncated
     * @param callback  receives the pull requests read so far after each page
     */
    @NotNull
    public PagedResult listPullRequests(int pageLimit, @Nullable PullRequestCallback callback) throws IOException {
        List pullRequests = new ArrayList();
        try {
            this.client.forEachPage(this.repository.getPath() + "/pulls?state=open", new LimitedVisitor(pageLimit) {
                @Override
                public void visit(JSONObject item) {
                    pullRequests.add(PullRequest.fromJson(item));
                }

                @Override
                public void pageDone() {
                    if (callback != null) {
                        callback.accept(new ArrayList(pullRequests));
                    }
                }
            });
        } catch (PartialResultException e) {
            return new PagedResult(pullRequests, true);
        }
        return new PagedResult(pullRequests, false);
    }

    /**
     * Lists the comments on commits of this repository.
     */
    @NotNull
    public PagedResult listCommitComments(int pageLimit) throws IOException {
        List comments = new ArrayList();
        try {
            this.client.forEachPage(this.repository.getPath() + "/comments", new LimitedVisitor(pageLimit) {
                @Override
                public void visit(JSONObject item) {
                    comments.add(Comment.fromJson(item, repository));
                }
            });
        } catch (PartialResultException e) {
            return new PagedResult(comments, true);
        }
        return new PagedResult(comments, false);
    }

    /**
     * Lists the comments in the conversation of the pull request, bound to its head commit.
     *
     * @throws PartialResultException if there are more than pageLimit pages
     */
    @NotNull
    public List listIssueComments(@NotNull PullRequest pullRequest, int pageLimit) throws IOException {
        List comments = new ArrayList();
        GithubRepository target = pullRequest.getTargetBranch().getRepository();
        CommitId head = new CommitId(pullRequest.getHead().getSha());
        this.client.forEachPage(target.getPath() + "/issues/" + pullRequest.getNumber() + "/comments", new LimitedVisitor(pageLimit) {
            @Override
            public void visit(JSONObject item) {
                comments.add(IssueComment.fromJson(item, target, head));
            }
        });
        return comments;
    }

    /**
     * Lists the review comments of the pull requests.
     *
     * @throws PartialResultException if there are more than pageLimit pages for a pull request
     */
    @NotNull
    public List listReviewComments(@NotNull Set pullRequests, int pageLimit) throws IOException {
        List comments = new ArrayList();
        for (Object object : pullRequests) {
            PullRequest pullRequest = (PullRequest) object;
            GithubRepository target = pullRequest.getTargetBranch().getRepository();
            this.client.forEachPage(target.getPath() + "/pulls/" + pullRequest.getNumber() + "/comments", new LimitedVisitor(pageLimit) {
                @Override
                public void visit(JSONObject item) {
                    comments.add(GitHubReviewComment.fromJson(item, target));
                }
            });
        }
        return comments;
    }

    /**
     * Opens a pull request from a branch of this repository into a branch of the target repository.
     */
    @NotNull
    public PullRequest createPullRequest(@NotNull GithubRepository target, @NotNull String base, @NotNull String head, @NotNull String title, @Nullable String body, boolean draft) {
        JSONObject request = new JSONObject();
        request.put("title", title);
        request.put("body", body != null ? body : "");
        request.put("base", base);
        request.put("head", target.equals(this.repository) ? head : this.repository.getOwner() + ":" + head);
        request.put("draft", draft);
        return PullRequest.fromJson((JSONObject) this.client.post(target.getPath() + "/pulls", JSONObject.class, request));
    }

    /**
     * Merges the pull request on the server.
     *
     * @param message an additional commit message, or null for GitHub's default
     */
    public void mergePullRequest(@NotNull PullRequest pullRequest, @Nullable String message) {
        JSONObject request = new JSONObject();
        if (message != null && !message.isEmpty()) {
            request.put("commit_message", message);
        }
        request.put("sha", pullRequest.getHead().getSha());
        this.client.put(pullRequest.getTargetBranch().getRepository().getPath() + "/pulls/" + pullRequest.getNumber() + "/merge", JSONObject.class, request);
    }

    /**
     * Closes the pull request without merging it, after adding the comment (if any).
     */
    public void closePullRequest(@NotNull PullRequest pullRequest, @Nullable String comment) {
        if (comment != null && !comment.isEmpty()) {
            addComment(pullRequest, comment);
        }
        JSONObject request = new JSONObject();
        request.put("state", "closed");
        this.client.patch(pullRequest.getTargetBranch().getRepository().getPath() + "/pulls/" + pullRequest.getNumber(), JSONObject.class, request);
    }

    /** Adds a comment to the pull request's conversation. */
    public void addComment(@NotNull PullRequest pullRequest, @NotNull String body) {
        JSONObject request = new JSONObject();
        request.put("body", body);
        this.client.post(pullRequest.getTargetBranch().getRepository().getPath() + "/issues/" + pullRequest.getNumber() + "/comments", JSONObject.class, request);
    }

    /**
     * Submits a review of the pull request.
     *
     * @param event "APPROVE", "REQUEST_CHANGES" or "COMMENT"
     */
    public void submitReview(@NotNull PullRequest pullRequest, @NotNull String event, @Nullable String body) {
        JSONObject request = new JSONObject();
        request.put("event", event);
        if (body != null && !body.isEmpty()) {
            request.put("body", body);
        }
        this.client.post(pullRequest.getTargetBranch().getRepository().getPath() + "/pulls/" + pullRequest.getNumber() + "/reviews", JSONObject.class, request);
    }

    private abstract static class LimitedVisitor extends PageVisitor {
        private final int pageLimit;

        LimitedVisitor(int pageLimit) {
            this.pageLimit = pageLimit;
        }

        @Override
        public int maxPages() {
            return this.pageLimit;
        }
    }
}
