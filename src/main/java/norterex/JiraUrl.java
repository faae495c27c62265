package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a JIRA server as the repository's bugtraq.url names it ("https://jira.example.com/browse/%BUGID%"); user and password
// may be given in the address ("https://user:password@host/")
public final class JiraUrl {
    @NotNull
    private final String baseUrl;

    private JiraUrl(@NotNull String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    // null if the bugtraq URL is no JIRA issue URL
    @Nullable
    public static JiraUrl fromBugtraqUrl(@Nullable String url) {
        int browse = url != null ? url.indexOf("/browse/%BUGID%") : -1;
        return browse > 0 ? new JiraUrl(url.substring(0, browse)) : null;
    }

    // the address without user and password, ending in '/'
    @NotNull
    public String getBaseUrl() {
        URI uri = URI.create(baseUrl);
        return uri.getUserInfo() == null ? baseUrl : baseUrl.replace(uri.getRawUserInfo() + "@", "");
    }

    @NotNull
    public String getUser() {
        String info = URI.create(baseUrl).getUserInfo();
        return info == null ? "" : info.split(":", 2)[0];
    }

    @NotNull
    public String getPassword() {
        String[] info = String.valueOf(URI.create(baseUrl).getUserInfo()).split(":", 2);
        return info.length > 1 ? info[1] : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JiraUrl && baseUrl.equals(((JiraUrl) o).baseUrl);
    }

    @Override
    public int hashCode() {
        return baseUrl.hashCode();
    }

    @Override
    public String toString() {
        return getBaseUrl();
    }
}
