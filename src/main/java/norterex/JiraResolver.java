/*
 * Handles the JIRA issues named by pushed commits in two phases. determine searches for the given
 * keys and collects the unresolved ones, or keeps the access error, and marks the lookup done
 * either way. checkAccess and the first resolve read that result; the latter asks the user and
 * marks the issues before running the push. The second resolve runs after the push: it takes out
 * the marked keys and, for each, posts the first transition whose name starts with "resolve". Both
 * key sets are read and written under the object's lock, and the error and flag are volatile.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the JIRA issues of the commits to push: which are still unresolved (looked up before the push), whether the user
// wants them resolved, and resolving them after the push (the "Resolve" transition of JIRA's REST API 2)
public final class JiraResolver {
    private static final Logger log = LoggerFactory.getLogger("norterex.push.jira");
    /**
     * An uppercase letter, then at least one uppercase letter, digit or underscore, a hyphen and a
     * number with no leading zero, between word boundaries. "PRJ-12" matches; "PRJ-012", "prj-12"
     * and "P-1" do not.
     */
    private static final Pattern ISSUE_KEY = Pattern.compile("\\b([A-Z][A-Z0-9_]+-[1-9][0-9]*)\\b");

    @NotNull
    private final JiraUrl url;
    /**
     * Keys that the search reported unresolved; determine adds them and the first resolve copies
     * them.
     */
    private final Set<String> unresolved = new TreeSet<>();
    /**
     * Keys the user agreed to resolve; the second resolve removes each key it takes, so a key is
     * handed out at most once.
     */
    private final Set<String> toResolve = new TreeSet<>();
    /**
     * Set by determine on failure and read by checkAccess.
     */
    @Nullable
    private volatile IOException accessError;
    private volatile boolean resolved;

    public JiraResolver(@NotNull JiraUrl url) {
        this.url = url;
    }

    // the issue keys a commit message names
    @NotNull
    public static Collection findIssues(@Nullable String message, @NotNull JiraUrl url) {
        // LinkedHashSet keeps the order in the message and drops repeated keys through JiraIssue's
        // equals.
        Set<JiraIssue> issues = new LinkedHashSet<>();
        if (message != null) {
            Matcher matcher = ISSUE_KEY.matcher(message);
            while (matcher.find()) {
                issues.add(new JiraIssue(matcher.group(1)));
            }
        }
        return issues;
    }

    // looks up which of the issues are unresolved (in the background, before the push)
    public void determine(@NotNull Set keys) {
        try {
            // Sorted and deduplicated so the JQL lists each key once; an empty set sends no
            // request but still marks the lookup done.
            List<String> sorted = new ArrayList<>(new TreeSet<String>(keys));
            if (!sorted.isEmpty()) {
                String jql = "key in (" + String.join(",", sorted) + ") AND resolution = Unresolved";
                // Keys {B-2, A-1} give "key in (A-1,B-2) AND resolution = Unresolved", URL-encoded
                // into the jql parameter. maxResults equals the number of keys, and only the
                // summary field is asked for.
                JSONObject result = (JSONObject) createClient(url).request(url.getBaseUrl() + "rest/api/2/search?jql=" + URLEncoder.encode(jql, StandardCharsets.UTF_8)
                                                                        + "&fields=summary&validateQuery=false&maxResults=" + sorted.size(), "GET", false, JSONObject.class, null).body;
                for (Object issue : RestClient.toList((JSONArray) RestClient.getRequired(result, "issues", JSONArray.class), JSONObject.class)) {
                    synchronized (this) {
                        unresolved.add((String) RestClient.getRequired((JSONObject) issue, "key", String.class));
                    }
                }
            }
        }
        catch (IOException | RuntimeException e) {
            log.error("Accessing JIRA at " + url + " has failed", e);
            // Runtime failures, such as a failed cast of the response, are wrapped as an
            // IOException so that checkAccess can show a message for every failure.
            accessError = e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
        finally {
            // The lookup is marked done even after a failure, so callers polling isResolved see it
            // end.
            resolved = true;
        }
    }

    // the lookup is done
    public boolean isResolved() {
        return resolved;
    }

    // true if JIRA could be reached, or the user wants to go on anyway
    public boolean checkAccess(@NotNull CommandResult result, @Nullable UiContext ui, @NotNull String message, @NotNull String button) {
        IOException error = accessError;
        // With no recorded error this returns true at once; otherwise it returns the user's answer
        // to a confirmation that shows the error's message.
        return error == null || MessageBox.confirm("sgJiraAccessFailed", "JIRA", message, error.getMessage(), button, false, ui);
    }

    // asks whether the unresolved issues shall be resolved after the push, then runs the push
    public void resolve(@NotNull Runnable push, @NotNull RefsModel refs, @NotNull UiContext ui) {
        Set<String> issues;
        synchronized (this) {
            // A copy is taken under the lock, so the confirmation dialog is shown without holding
            // it.
            issues = new TreeSet<>(unresolved);
        }
        if (!issues.isEmpty() && MessageBox.confirm("sgJiraResolveOnPush", "JIRA", "Resolve the JIRA issues " + String.join(", ", issues) + " after the push?",
                                                   "The pushed commits refer to these unresolved issues of " + url + ".", "Resolve", false, ui)) {
            synchronized (this) {
                toResolve.addAll(issues);
            }
        }
        // The push runs whether or not there were unresolved issues and whatever the user
        // answered.
        push.run();
    }

    // resolves those of the given issues the user has chosen (after the push)
    public void resolve(@NotNull Set keys, @NotNull ProgressMonitor2 monitor, @Nullable UiContext ui) throws AuthException {
        List<String> issues = new ArrayList<>();
        synchronized (this) {
            for (Object key : keys) {
                // Only keys that are both given and chosen by the user are resolved; since they
                // are removed, a repeated call finds nothing for them.
                if (toResolve.remove(key)) {
                    issues.add((String) key);
                }
            }
        }
        // One client serves all the issues.
        RestClient client = createClient(url);
        for (String key : issues) {
            monitor.setText("Resolving " + key);
            try {
                String transitionsUrl = url.getBaseUrl() + "rest/api/2/issue/" + key + "/transitions";
                JSONObject result = (JSONObject) client.request(transitionsUrl, "GET", false, JSONObject.class, null).body;
                for (Object item : RestClient.toList((JSONArray) RestClient.getRequired(result, "transitions", JSONArray.class), JSONObject.class)) {
                    JSONObject transition = (JSONObject) item;
                    // The first transition whose lowercased name starts with "resolve" is posted
                    // and the loop stops; if none matches, the issue is left as it is.
                    if (String.valueOf(transition.get("name")).toLowerCase().startsWith("resolve")) {
                        JSONObject id = new JSONObject();
                        id.put("id", transition.get("id"));
                        JSONObject body = new JSONObject();
                        body.put("transition", id);
                        client.request(transitionsUrl, "POST", false, null, body);
                        log.info("Resolved " + key);
                        break;
                    }
                }
            }
            catch (ApiErrorException e) {
                // 401 and 403 stop the whole loop with an AuthException, leaving the remaining
                // keys unhandled; other API errors are logged and the next issue is tried.
                if (e.getStatusCode() == 401 || e.getStatusCode() == 403) {
                    throw new AuthException(e);
                }
                log.error("Resolving " + key + " has failed", e);
            }
            catch (IOException e) {
                // I/O errors are logged and the loop goes on with the next issue.
                log.error("Resolving " + key + " has failed", e);
            }
        }
    }

    // Basic authentication with the user and password of the JIRA address
    @NotNull
    static RestClient createClient(@NotNull JiraUrl url) {
        // Every host gets the JIRA address's user and password; both trust checks return false,
        // and the trust manager, hostname verifier and key manager hooks return null.
        Configuration credentials = new Configuration() {
            @Override
            public String getUsername(@NotNull String host) {
                return url.getUser();
            }

            @Override
            public String getToken(@NotNull String host) {
                return url.getPassword();
            }

            @Override
            public boolean isTrustedCertificate(@NotNull String host, @Nullable String fingerprint) {
                return false;
            }

            @Override
            @Nullable
            public TrustManager createTrustManager(@NotNull String host, @NotNull BoolFlag allowSelfSigned) {
                return null;
            }

            @Override
            @Nullable
            public HostnameVerifier getHostnameVerifier(@NotNull String host) {
                return null;
            }

            @Override
            @Nullable
            public KeyManager getKeyManager(@NotNull String host, @NotNull BoolFlag keyRequested) {
                return null;
            }

            @Override
            public boolean isTrustedHost(@NotNull String host, @Nullable String fingerprint) {
                return false;
            }
        };
        return new RestClient(null, null, null, credentials, new HttpConfig(null), new RequestLogger(), "application/json") {
        };
    }
}
