package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GitLab REST API (v4) for the merge requests of one project.
 */
public final class MergeClient {
    private final GitLabApi api;
    private final Repository project;

    public MergeClient(@NotNull GitLabApi api, @NotNull Repository project) {
        this.api = api;
        this.project = project;
    }

    /** @return the API of the account */
    @NotNull
    public GitLabApi getSettings() {
        return this.api;
    }

    @NotNull
    public Repository getProject() {
        return this.project;
    }

    /**
     * Merges the merge request on the server, if its source branch is still at the commit.
     */
    public void acceptMergeRequest(@NotNull GitLabContext mergeRequest, @NotNull CommitId commitId, @Nullable String message) {
        JSONObject request = new JSONObject();
        request.put("sha", commitId.getHash());
        if (message != null && !message.isEmpty()) {
            request.put("merge_commit_message", message);
        }
        this.api.putObject(mergeRequest.getTarget().getRepository().getApiPath() + "/merge_requests/" + mergeRequest.getIid() + "/merge", JSONObject.class, request);
    }

    /**
     * Opens a merge request from a branch of this project into a branch of the target project.
     *
     * @param assigneeId the id of the user to assign, or null
     */
    @NotNull
    public GitLabContext merge(@NotNull Repository target, @NotNull String targetBranch, @NotNull String sourceBranch, @NotNull String title, @Nullable String description, @Nullable Integer assigneeId) {
        JSONObject request = new JSONObject();
        request.put("source_branch", sourceBranch);
        request.put("target_branch", targetBranch);
        request.put("title", title);
        request.put("description", description != null ? description : "");
        if (assigneeId != null) {
            request.put("assignee_id", assigneeId);
        }
        if (!target.equals(this.project)) {
            JSONObject targetJson = (JSONObject) this.api.getObject(target.getApiPath(), JSONObject.class);
            request.put("target_project_id", RestClient.getRequired(targetJson, "id", Long.class));
        }
        JSONObject json = (JSONObject) this.api.postObject(this.project.getApiPath() + "/merge_requests", JSONObject.class, request);
        return GitLabContext.fromJson(json, target, target.equals(this.project) ? null : this.project);
    }

    /**
     * Closes the merge request without merging it, after adding the comment (if any).
     */
    public void closeMergeRequest(@NotNull GitLabContext mergeRequest, @Nullable String comment) {
        String path = mergeRequest.getTarget().getRepository().getApiPath() + "/merge_requests/" + mergeRequest.getIid();
        if (comment != null && !comment.isEmpty()) {
            JSONObject note = new JSONObject();
            note.put("body", comment);
            this.api.postObject(path + "/notes", JSONObject.class, note);
        }
        JSONObject request = new JSONObject();
        request.put("state_event", "close");
        this.api.putObject(path, JSONObject.class, request);
    }
}
