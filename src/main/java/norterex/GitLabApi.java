/*
 * Sends REST requests to a GitLab-style API whose base URL comes from the configuration, and reads
 * paged lists by following the Link header. Each request builds a new RestClient through
 * createRestClient, which in turn builds a GitLabSessionContext that carries a client-certificate
 * key manager when one is configured. fetchAllPages adds page-size parameters and visits every
 * JSON object on each page, calling pageDone after each page. It stops when a response has no Link
 * header or no rel="next" entry, and throws PartialResultException once the visitor's maxPages is
 * exceeded.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class GitLabApi {
    /**
     * Read on every fetchAllPages call and needs no restart, so a change applies to the next
     * listing. A value of zero leaves the URL without paging parameters.
     */
    private static final IntProp perPageLimit = new @QPropDescI(key = "gitlab.perPageLimit", max = 1000, def = 100, needsRestart = false, desc = "The number of objects per page retrieved from the server") PerPageLimitSetting();
    private final GitLabConfig config;
    private final String hostName;
    private final HttpConfig httpConfig;
    private final RequestLogger requestLogger;
    private final String baseUrl;
    private final CertificateStore certificateStore;
    private final UiContext ui;

    /**
     * The key manager stays null unless a client certificate path is configured; the certificate
     * password is read only in that case.
     */
    @NotNull
    private static Configuration createHttpClient(@NotNull GitLabConfig config, @Nullable String hostName, CertificateStore certificateStore, UiContext ui) {
        Path certificatePath = config.getClientCertificatePath();
        X509KeyManager keyManager = null;
        if (certificatePath != null) {
            keyManager = ClientCertificates.createKeyManager(certificatePath, config.getClientCertificatePassword());
        }

        return new GitLabSessionContext(hostName, config, certificateStore, ui, keyManager);
    }

    /**
     * True only for text of at least 32 characters made entirely of lowercase hex digits, so a
     * 32-character "3fa9..." string passes. Any uppercase letter, a shorter string or an empty
     * string returns false.
     */
    public static boolean isAccessToken(String text) {
        return text.length() >= 32 && StringUtils.containsOnly(text, "0123456789abcdef");
    }

    public GitLabApi(@NotNull GitLabConfig config, @NotNull String hostName, @NotNull HttpConfig httpConfig, @NotNull RequestLogger logger,
                     @NotNull CertificateStore certificateStore, @NotNull UiContext ui) {
        this.config = config;
        this.hostName = hostName;
        this.httpConfig = httpConfig;
        this.requestLogger = logger;
        this.certificateStore = certificateStore;
        this.ui = ui;
        String apiUrl = config.getApiUrl().toString();
        if (!apiUrl.endsWith("/")) {
            apiUrl = apiUrl + "/";
        }

        this.baseUrl = apiUrl;
    }

    /**
     * Each call builds a fresh client and session configuration, so no connection state is shared
     * between calls.
     */
    public Object getObject(@NotNull String path, @Nullable Class type) {
        return this.createRestClient().get(this.baseUrl + path, type);
    }

    public Object postObject(@NotNull String path, @NotNull Class type, @NotNull JSONObject payload) {
        return this.createRestClient().post(this.baseUrl + path, type, payload);
    }

    public Object putObject(@NotNull String path, @NotNull Class type, @NotNull JSONObject payload) {
        return this.createRestClient().put(this.baseUrl + path, type, payload);
    }

    /**
     * Sends a DELETE request to the base URL plus the given relative path.
     */
    public void disconnect(@NotNull String url) {
        this.createRestClient().delete(this.baseUrl + url);
    }

    public void fetchAllPages(@NotNull String url, @NotNull PageVisitor processor) throws IOException {
        int pageSize = perPageLimit.getValue();
        if (pageSize != 0) {
            // A "?" starts the query and an "&" extends an existing one. With a limit of 100,
            // "projects?owned=true" becomes "projects?owned=true&per_page=100&page=1".
            String withSeparator = url + (url.contains("?") ? "&" : "?");
            String withPageSize = withSeparator + "per_page=" + pageSize;
            url = withPageSize + "&page=1";
        }

        RestClient client = this.createRestClient();
        String pageUrl = this.baseUrl + url;
        // The counter is checked before each request, so with maxPages 3 the fourth page is never
        // fetched and PartialResultException is thrown instead.
        int page = 0;

        while (true) {
            ++page;
            if (page > processor.maxPages()) {
                throw new PartialResultException();
            }

            // The body is expected to be a JSON array, and each element is converted to a
            // JSONObject before it reaches the visitor.
            HttpResult response = client.request(pageUrl, "GET", false, JSONArray.class, null);
            for (JSONObject object : (List<JSONObject>)RestClient.toList((JSONArray)response.body, JSONObject.class)) {
                processor.visit(object);
            }

            // Runs after all objects of this page have been visited and before the next page is
            // requested.
            processor.pageDone();
            String linkHeader = (String)response.headers.get("Link");
            // A response without a Link header counts as the last page, so unpaged endpoints end
            // after one request.
            if (linkHeader == null) {
                return;
            }

            String nextUrl = parseNextLink(linkHeader);
            if (nextUrl == null) {
                break;
            }

            // stay on https even if the server links the next page with http
            if (pageUrl.startsWith("https://") && nextUrl.startsWith("http://")) {
                nextUrl = "https://" + nextUrl.substring("http://".length());
            }

            // Later requests use the absolute URL from the header, without the base URL prefix.
            pageUrl = nextUrl;
        }

    }

    @NotNull
    public RepositoryContext getCredentials() {
        return this.config.getRepositoryContext();
    }

    @NotNull
    private RestClient createRestClient() {
        // The configuration's server name is passed on to the session context, while the host name
        // given to the constructor goes to the REST client.
        Configuration configuration = createHttpClient(this.config, this.config.getServerName(), this.certificateStore, this.ui);
        HttpConfig httpConfig = this.httpConfig;
        RequestLogger requestLogger = this.requestLogger;
        return new GitLabRestClient(this.hostName, configuration, httpConfig, requestLogger);
    }

    // returns the target of the rel="next" entry of a Link header
    @Nullable
    private static String parseNextLink(@NotNull String header) {
        String[] links = header.split(",");
        int count = links.length;
        int index = 0;

        while(index < count) {
            String link = links[index];
            String[] parts = link.split(";");
            if (parts.length >= 2) {
                String target = parts[0].trim();
                // Entries whose target is not wrapped in angle brackets are skipped.
                if (target.startsWith("<") && target.endsWith(">")) {
                    target = target.substring(1, target.length() - 1);

                    for(int partIndex = 1; partIndex < parts.length; ++partIndex) {
                        // Both rel=next and rel="next" match because the quotes are stripped.
                        // Other parameters such as rel="last" are passed over.
                        String[] parameter = parts[partIndex].trim().split("=");
                        if (parameter.length >= 2 && "rel".equals(parameter[0])) {
                            String relation = parameter[1];
                            if (relation.startsWith("\"") && relation.endsWith("\"")) {
                                relation = relation.substring(1, relation.length() - 1);
                            }

                            if ("next".equals(relation)) {
                                return target;
                            }
                        }
                    }
                }
            }

            ++index;
        }

        return null;
    }
}
