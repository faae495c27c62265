/*
 * Registers one provider instance per hosting service key and, for an account, fetches the names
 * of the repositories it can access over that service's API. The names are stored by account label
 * so that a later execute call can describe them. The key given at registration picks the branch
 * in run: GitHub and GitLab page through JSON listings, Bitbucket Cloud goes through a repository
 * loader, and any other key uses the Bitbucket Server REST listing. execute reports "not read yet"
 * until run has finished for that account, and the map is guarded by the instance monitor because
 * run fills it while execute reads it.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * The hosting providers of the Hosting menu: an account's operation reads the repositories it can access
 * (GitHub: user/repos, GitLab: projects?membership=true, Bitbucket Server: repos), which its description then lists.
 */
public final class HostingProviders implements HostingProvider {
    private final String key;
    /**
     * Repository names by account label; a later run for the same label replaces the earlier list.
     */
    private final Map<String, List<String>> repositories = new HashMap<>();

    private HostingProviders(@NotNull String key) {
        this.key = key;
    }

    /** Registers the GitHub, GitLab, Bitbucket Server and Bitbucket Cloud (bitbucket.url; the token is the OAuth refresh token) providers. */
    public static void registerAll() {
        // Each key gets its own instance, so the key field alone selects the API branch in run.
        for (String key : List.of("GitHub", "GitLab", "Bitbucket Server", "Bitbucket Cloud")) {
            ProviderRegistry.register(key, new HostingProviders(key));
        }
    }

    @Override
    public void run(@NotNull HostingItem item, @NotNull ImportParams params, @NotNull UiContext ui) throws IOException {
        // The cast requires the item to be a HostingAccount; any other HostingItem fails here with
        // a ClassCastException.
        HostingAccount account = (HostingAccount) item;
        // Names are gathered locally and published only at the end, so an IOException from a
        // request leaves the stored entry for this label unchanged.
        List<String> names = new ArrayList<>();
        // With a null proxy, HttpConfig opens connections with url.openConnection(), which leaves
        // proxy choice to the JDK's defaults.
        HttpConfig http = new HttpConfig(null);
        switch (key) {
            case "GitHub":
                Credentials credentials = new Credentials(UrlBuilder.of(account.getUrl()), UrlBuilder.of(account.getUrl()), "", "", null, false, null, null, null);
                new GitHubApiClient(credentials, account.getToken(), OtpProvider2.NONE, http, new RequestLogger(), CertificateStore.getShared(), ui)
                        .forEachPage("user/repos", collect(names, repo -> repo.get("full_name")));
                break;
            case "GitLab":
                new GitLabApi(new GitLabConfig(UrlBuilder.of(account.getUrl()), null, false, null, null, null), account.getToken(), http, new RequestLogger(), CertificateStore.getShared(), ui)
                        .fetchAllPages("projects?membership=true", collect(names, project -> project.get("path_with_namespace")));
                break;
            case "Bitbucket Cloud":
                BitbucketAccount bitbucket = new BitbucketAccount(account.getToken(), true, true);
                for (Object repo : new GitHubRepositoryLoader(new BitbucketClient(BitbucketHost.create(account.getUser(), null), bitbucket, http, new RequestLogger(),
                                                                                  CertificateStore.getShared(), ui)).listRepositories(bitbucket)) {
                    names.add(((BitbucketRepository) repo).getDisplayName());
                }
                break;
            // "Bitbucket Server" has no case of its own and lands here, as would any unknown key;
            // each name is the project key, a slash and the slug, e.g. PROJ/app.
            default:
                new BitbucketServerClient(new BitbucketServerConfig(URI.create(account.getUrl()), null, null, null), account.getUser(), account.getToken(), http,
                                          new RequestLogger(), CertificateStore.getShared(), ui).forEachPage("rest/api/1.0/repos",
                        collect(names, repo -> ((JSONObject) repo.get("project")).get("key") + "/" + repo.get("slug")));
        }
        // Only the put is locked, so the network calls above never hold the monitor that execute
        // needs.
        synchronized (this) {
            repositories.put(account.getLabel(), names);
        }
    }

    @Override
    public synchronized void execute(@NotNull HostingItem item, @NotNull DescriptionBuilder builder) {
        // Gives e.g. "Work (GitHub): 2 repositories: a/b, c/d"; a missing list reads "not read
        // yet", and an empty list gives "0 repositories" with no colon part.
        List<String> names = repositories.get(item.getLabel());
        builder.appendBold(item.getLabel()).append(" (" + key + "): ")
               .append(names == null ? "not read yet" : names.size() + " repositories" + (names.isEmpty() ? "" : ": " + String.join(", ", names)));
    }

    @NotNull
    private static PageVisitor collect(@NotNull List<String> names, @NotNull Function<JSONObject, Object> name) {
        return new PageVisitor() {
            @Override
            public void visit(JSONObject item) {
                names.add(String.valueOf(name.apply(item)));
            }
        };
    }
}
