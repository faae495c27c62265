/*
 * Queries a JIRA server's search REST endpoint for the project's unresolved issues assigned to the
 * current user, most recently updated first, and turns each hit into an IssueInfo. fetch runs the
 * query on a daemon thread and posts either the list or an error dialog through
 * ImageLoader.asyncExec. cancel only sets a volatile flag that those posted callbacks check, so it
 * suppresses delivery but does not stop the request.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;


import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads the unresolved JIRA issues of a project assigned to the user (JIRA REST API 2). A server asking for a login
 * gets it from the JDK's default authenticator.
 */
public final class IssueService {
    private static final Logger log = LoggerFactory.getLogger("norterex.jira");
    private static final int MAX_RESULTS = 50;

    private final String url;
    private final String project;
    private final UiContext ui;
    private volatile boolean cancelled;

    private IssueService(@NotNull String url, @NotNull String project, @NotNull UiContext ui) {
        this.url = url.endsWith("/") ? url : url + "/";
        this.project = project;
        this.ui = ui;
    }

    @NotNull
    public static IssueService create(@NotNull String url, @NotNull String project, @NotNull IssueTracker tracker, @NotNull UiContext ui) {
        return new IssueService(url, project, ui);
    }

    /** @return one line "KEY: summary" per issue */
    @NotNull
    public static String formatIssues(@NotNull List<IssueInfo> issues) {
        StringBuilder text = new StringBuilder();
        for (IssueInfo issue : issues) {
            // A newline goes only between entries, so an empty list gives an empty string and
            // there is never a trailing newline.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(issue.getId()).append(": ").append(issue.getSummary());
        }
        return text.toString();
    }

    /**
     * Reads the issues in the background and hands them to the consumer on the UI thread, unless cancelled first.
     */
    public void fetch(@NotNull Consumer<List<IssueInfo>> consumer) {
        // Each fetch clears the flag, so a cancel made before this call does not suppress the new
        // result.
        this.cancelled = false;
        Thread thread = new Thread(() -> {
            try {
                List<IssueInfo> issues = search();
                ImageLoader.asyncExec(() -> {
                    if (!this.cancelled) {
                        consumer.accept(issues);
                    }
                });
            } catch (IOException e) {
                log.warn("Reading issues from " + this.url + " failed", e);
                ImageLoader.asyncExec(() -> {
                    if (!this.cancelled) {
                        MessageBox.error("sgJiraFetchFailed", "JIRA", "Could not read the issues from JIRA.", e.getMessage(), false, this.ui);
                    }
                });
            }
        }, "jira-issue-fetching-thread");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        this.cancelled = true;
    }

    @NotNull
    private List<IssueInfo> search() throws IOException {
        // Double quotes in the project key are escaped so the key stays a single quoted JQL
        // string.
        String jql = "project = \"" + this.project.replace("\"", "\\\"") + "\" AND resolution = Unresolved AND assignee = currentUser() ORDER BY updated DESC";
        JiraUrl jira = JiraUrl.fromBugtraqUrl(this.url + "browse/%BUGID%");
        // The whole JQL is URL-encoded as one query parameter. Only summary and description are
        // requested, and at most MAX_RESULTS (50) issues, so any further matches are not returned.
        String searchUrl = jira.getBaseUrl() + "rest/api/2/search?jql=" + URLEncoder.encode(jql, StandardCharsets.UTF_8) + "&fields=summary,description&maxResults=" + MAX_RESULTS;
        RestClient client = JiraResolver.createClient(jira);
        JSONObject result = (JSONObject) client.request(searchUrl, "GET", false, JSONObject.class, null).body;
        List<IssueInfo> issues = new ArrayList<>();
        for (Object item : RestClient.toList((JSONArray) RestClient.getRequired(result, "issues", JSONArray.class), JSONObject.class)) {
            JSONObject issue = (JSONObject) item;
            JSONObject fields = (JSONObject) RestClient.getRequired(issue, "fields", JSONObject.class);
            String summary = (String) RestClient.getOptional(fields, "summary", String.class);
            String description = (String) RestClient.getOptional(fields, "description", String.class);
            // A missing summary or description becomes an empty string, so every IssueInfo holds
            // non-null text.
            issues.add(new IssueInfo((String) RestClient.getRequired(issue, "key", String.class), summary != null ? summary : "", description != null ? description : ""));
        }
        return issues;
    }
}
