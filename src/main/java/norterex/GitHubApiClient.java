/*
 * Sends REST calls to a GitHub API server for one owner, joining each relative path to a base URL
 * that always ends in a slash. Each call builds a new RestClient from the stored credentials and
 * token, so no client is kept between calls. forEachPage walks paged list results: it adds a
 * per_page limit, hands every JSON object on each page to a PageVisitor, and follows the next link
 * in the Link header until none is left or the visitor's page cap is passed. createCredentials
 * also builds configurations for the authenticator, adding a client certificate when one is set
 * up.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class GitHubApiClient {
  private final Credentials config;
  private final String owner;
  private final OtpProvider2 transport;
  private final HttpConfig proxy;
  private final RequestLogger timeouts;
  private final String baseUrl;
  private final CertificateStore progressListener;
  private final UiContext errorHandler;
  /**
   * Read once per client from the github.perPageLimit property (default 100, at most 1000); a
   * value of zero means no per_page parameter is sent.
   */
  private final int perPage = perPageProperty.getValue();
  private static final IntProp perPageProperty = new @QPropDescI(key = "github.perPageLimit", max = 1000, def = 100, needsRestart = false, desc = "The number of objects per page retrieved from the server") GitHubPerPageProperty();


  @NotNull
  public static Configuration createCredentials(@NotNull Credentials config, String owner, String username, @Nullable String password, CertificateStore httpContext, UiContext proxyManager) {
    // A key manager for a client certificate is made only when the credentials name a key file;
    // otherwise null goes into the configuration.
    Path keyPath = config.getKeyPath();
    X509KeyManager keyManager = null;
    if (keyPath != null) {
      keyManager = ClientCertificates.createKeyManager(keyPath, config.getKeyPassword());
    }

    return new GithubConfiguration(owner, username, password, config, httpContext, proxyManager, keyManager);
  }

  public GitHubApiClient(@NotNull Credentials config, @NotNull String owner, @NotNull OtpProvider2 transport, @NotNull HttpConfig proxy, @NotNull RequestLogger timeouts, @NotNull CertificateStore progressListener, @NotNull UiContext errorHandler) {
    super();
    this.config = config;
    this.owner = owner;
    this.transport = transport;
    this.proxy = proxy;
    this.timeouts = timeouts;
    this.progressListener = progressListener;
    this.errorHandler = errorHandler;
    // A trailing slash is added so that base plus path joins correctly: a base ending in api/v3
    // with path user gives api/v3/user, not api/v3user.
    String url = config.getUrl().toString();
    if (!url.endsWith("/")) {
      url = url + "/";
    }

    this.baseUrl = url;
  }

  /**
   * Each verb passes the joined URL and the expected result type to a new client; because the base
   * ends in a slash, a path that starts with one would produce a double slash.
   */
  public Object get(@NotNull String path, @Nullable Class type) {
    return this.createClient().get(this.baseUrl + path, type);
  }

  public Object post(@NotNull String path, @NotNull Class type, @NotNull JSONObject body) {
    return this.createClient().post(this.baseUrl + path, type, body);
  }

  public Object put(@NotNull String path, @NotNull Class type, @NotNull JSONObject body) {
    return this.createClient().put(this.baseUrl + path, type, body);
  }

  public Object patch(@NotNull String path, @NotNull Class type, @NotNull JSONObject body) {
    return this.createClient().patch(this.baseUrl + path, type, body);
  }

  public void delete(@NotNull String path) {
    this.createClient().delete(this.baseUrl + path);
  }

  public void forEachPage(@NotNull String path, @NotNull PageVisitor visitor) throws IOException {
    // With perPage 100, repos/o/r/pulls?state=all becomes repos/o/r/pulls?state=all&per_page=100,
    // and a path with no query gets ?per_page=100 instead.
    if (this.perPage != 0) {
      String prefix = path + (path.contains("?") ? "&" : "?");
      path = prefix + "per_page=" + this.perPage;
    }

    RestClient client = this.createClient();
    String url = this.baseUrl + path;
    int page = 0;

    do {
      ++page;
      // page counts from one and is checked before the request, so a visitor whose maxPages is 3
      // sees at most three pages, and asking for a fourth throws PartialResultException.
      if (page > visitor.maxPages()) {
        throw new PartialResultException();
      }

      // Each page body must be a JSON array; its elements are converted to JSONObjects and visited
      // in order.
      HttpResult result = client.request(url, "GET", false, JSONArray.class, null);
      Iterator iterator = RestClient.toList((JSONArray) result.body, JSONObject.class).iterator();

      while (iterator.hasNext()) {
        JSONObject item = (JSONObject) iterator.next();
        visitor.visit(item);
      }

      // pageDone runs after all items of a page and before the next page is requested.
      visitor.pageDone();
      // A missing Link header, or one with no next relation, marks the last page and ends the loop
      // normally.
      String link = (String) result.headers.get("Link");
      if (link == null) {
        return;
      }

      link = findNextLink(link);
      if (link == null) {
        return;
      }

      // keep using https when the server announces the next page over plain http
      if (url.startsWith("https://") && link.startsWith("http://")) {
        link = "https://" + link.substring("http://".length());
      }

      // Later requests use the absolute URL from the header as given, so they rely on whatever
      // query the server puts into it.
      url = link;
    } while (true);
  }

  @NotNull
  public RepositoryContext getCurrentUser() {
    return this.config.getRepositoryContext();
  }

  @NotNull
  private RestClient createClient() {
    // The owner and the stored token are passed to createCredentials with an empty user name, and
    // the token fills the password parameter.
    Configuration configuration = createCredentials(this.config, this.owner, "", this.config.getToken(), this.progressListener, this.errorHandler);
    OtpProvider2 transport = this.transport;
    HttpConfig proxy = this.proxy;
    RequestLogger timeouts = this.timeouts;
    return new GithubRestClient(configuration, transport, proxy, timeouts);
  }

  /**
   * Returns the target of the "next" relation in a Link header, or null if there is none.
   */
  @Nullable
  private static String findNextLink(@NotNull String header) {
    // Splits a header such as <u1>; rel="next", <u2>; rel="last" on commas, then splits each entry
    // on semicolons. The first segment must be wrapped in angle brackets, and the later segments
    // are checked for rel. For that example it returns u1.
    String[] entries = header.split(",");
    String[] entryArray = entries;
    int count = entries.length;

    for (int index = 0; index < count; ++index) {
      String entry = entryArray[index];
      String[] segments = entry.split(";");
      // Entries with no parameter after the target are skipped.
      if (segments.length >= 2) {
        String target = segments[0].trim();
        if (target.startsWith("<") && target.endsWith(">")) {
          target = target.substring(1, target.length() - 1);

          for (int paramIndex = 1; paramIndex < segments.length; ++paramIndex) {
            String[] param = segments[paramIndex].trim().split("=");
            // Only the exact key rel counts, and the quotes around its value are optional, so both
            // rel=next and rel="next" match.
            if (param.length >= 2 && "rel".equals(param[0])) {
              String rel = param[1];
              if (rel.startsWith("\"") && rel.endsWith("\"")) {
                rel = rel.substring(1, rel.length() - 1);
              }

              if ("next".equals(rel)) {
                return target;
              }
            }
          }
        }
      }
    }

    return null;
  }
}
