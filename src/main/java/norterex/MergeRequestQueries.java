package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Finds the GitLab projects of a session and reads their merge requests.
 */
public final class MergeRequestQueries {
    private MergeRequestQueries() {
    }

    /**
     * @return the first GitLab account on whose server a remote of the session's repository lives, with those
     * projects, or null (then, if asked to, the user is told that GitLab is not configured)
     */
    @Nullable
    public static MergeRequestBatch loadProjects(@NotNull ApiSession session, @NotNull ConnectionSettings settings, boolean showErrors, @Nullable UiContext ui) {
        List remoteUrls = ApiClientFactory.readRemoteUrls(session);
        for (Object object : settings.getGitLabAccounts()) {
            MergeRequestBatch account = (MergeRequestBatch) object;
            String host = ApiClientFactory.hostOf(account.getConfig().getApiUrl().toString());
            List projects = new ArrayList();
            for (Object url : remoteUrls) {
                String path = ApiClientFactory.remotePath((String) url, host);
                if (path != null && path.contains("/") && !projects.contains(new Repository(path))) {
                    projects.add(new Repository(path));
                }
            }
            if (!projects.isEmpty()) {
                return account.withRepositories(projects);
            }
        }

        if (showErrors) {
            MessageBox.error("sgGitLabRefreshNotConfigured", "GitLab", "GitLab is not configured.", "You can configure your GitLab account in the Preferences.", false, ui);
        }
        return null;
    }

    /**
     * Lists the open merge requests into the client's project.
     *
     * @param callback receives the merge requests read so far after each page
     */
    @NotNull
    public static PagedResult loadMergeRequests(@NotNull MergeClient client, @Nullable PullRequestCallback callback) throws IOException {
        Repository project = client.getProject();
        List mergeRequests = new ArrayList();
        try {
            client.getSettings().fetchAllPages(project.getApiPath() + "/merge_requests?state=opened", new PageVisitor() {
                @Override
                public void visit(JSONObject item) {
                    Long sourceId = (Long) RestClient.getOptional(item, "source_project_id", Long.class);
                    Long targetId = (Long) RestClient.getOptional(item, "target_project_id", Long.class);
                    Repository source = sourceId != null && !sourceId.equals(targetId) ? sourceProject(client, sourceId) : null;
                    mergeRequests.add(new MergeRequest(GitLabContext.fromJson(item, project, source)));
                }

                @Override
                public void pageDone() {
                    if (callback != null) {
                        callback.accept(new ArrayList(mergeRequests));
                    }
                }
            });
        } catch (PartialResultException e) {
            return new PagedResult(mergeRequests, true);
        }
        return new PagedResult(mergeRequests, false);
    }

    @NotNull
    private static Repository sourceProject(@NotNull MergeClient client, long id) {
        JSONObject json = (JSONObject) client.getSettings().getObject("projects/" + id, JSONObject.class);
        return new Repository((String) RestClient.getRequired(json, "path_with_namespace", String.class));
    }
}
