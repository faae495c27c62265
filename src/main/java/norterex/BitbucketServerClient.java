/*
 * Wraps REST calls to a Bitbucket server. Every request builds a fresh RestClient from a
 * connection configuration that carries the user name, password, the fingerprint setting and an
 * optional client-certificate key manager, and the request path is appended to a base URI that
 * always ends with a slash. forEachPage walks paged listings: it feeds each returned element to a
 * visitor and stops when the response lacks nextPageStart or the visitor's page cap is exceeded.
 * Both static settings are read on each call rather than cached, so a changed value applies to the
 * next request.
 */
package norterex;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;
import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

import java.nio.file.Path;

import javax.net.ssl.X509KeyManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class BitbucketServerClient {
  /**
   * Read in createConnection each time a request client is built, so the fingerprint handed to the
   * connection always reflects the current setting.
   */
  private static final StringProp fingerprintProp = new @QPropDescS(
          key = "stash.https.fingerprint",
          needsRestart = false,
          desc = "The default fingerprint of your Atlassian Bitbucket server. Specifying this option prevents a fingerprint dialog showing up.")
          BitbucketFingerprintProp();
  /**
   * Read once at the start of each forEachPage traversal, so every page of one traversal uses the
   * same limit.
   */
  private static final IntProp perPageLimitProp = new @QPropDescI(
          key = "stash.perPageLimit",
          max = 1000,
          def = 0,
          needsRestart = false,
          desc = "The number of objects per page retrieved from the server (0 denotes the server's default).")
          BitbucketPerPageLimitProp();

  private final BitbucketServerConfig serverConfig;
  private final String userName;
  private final String password;
  private final HttpConfig connectionSettings;
  private final RequestLogger clientConfig;
  private final String baseUri;
  private final CertificateStore sslSettings;
  private final UiContext monitor;

  /**
   * A key manager is created only when a client certificate path is configured; otherwise null is
   * passed and no client certificate is offered.
   */
  @NotNull
  private static Configuration createConnection(BitbucketServerConfig serverConfig, String userName, String password, CertificateStore sslSettings, UiContext monitor) {
    final Path path = serverConfig.getClientCertificatePath();
    X509KeyManager keyManager = null;
    if (path != null) {
      keyManager = ClientCertificates.createKeyManager(path, serverConfig.getClientCertificatePassword());
    }

    final String fingerprint = StringUtils.trimToNull(fingerprintProp.getValue());
    return new BitbucketConfiguration(userName, password, fingerprint, sslSettings, monitor, keyManager);
  }

  public BitbucketServerClient(@NotNull BitbucketServerConfig serverConfig, @NotNull String userName, @NotNull String password, @NotNull HttpConfig connectionSettings, @NotNull RequestLogger clientConfig, @NotNull CertificateStore sslSettings, @NotNull UiContext monitor) {
    this.serverConfig = serverConfig;
    this.userName = userName;
    this.password = password;
    this.connectionSettings = connectionSettings;
    this.clientConfig = clientConfig;
    this.sslSettings = sslSettings;
    this.monitor = monitor;

    String uri = serverConfig.getUri().toString();
    if (!uri.endsWith("/")) {
      uri += "/";
    }
    baseUri = uri;
  }

  public String getUserName() {
    return userName;
  }

  /**
   * Each call builds its own RestClient, so no connection state is shared between requests.
   */
  public Object get(@NotNull String path, @Nullable Class type) {
    final RestClient template = createRestTemplate();
    return template.get(this.baseUri + path, type);
  }

  public Object post(@NotNull String path, @NotNull Class type, @NotNull JSONObject postData) {
    final RestClient template = createRestTemplate();
    return template.post(this.baseUri + path, type, postData);
  }

  public Object put(@NotNull String path, @NotNull Class type, @NotNull JSONObject postData) {
    final RestClient template = createRestTemplate();
    return template.put(this.baseUri + path, type, postData);
  }

  public void delete(@NotNull String path) {
    final RestClient template = createRestTemplate();
    template.delete(this.baseUri + path);
  }

  // Pages are requested until the server reports no further page start.
  @SneakyThrows
  public void forEachPage(@NotNull String path, @NotNull PageVisitor handler) {
    final int limit = perPageLimitProp.getValue();
    int start = 0;

    // i counts page requests and is checked before each fetch: with maxPages() of 3, three pages
    // are visited and the fourth iteration throws PartialResultException instead of fetching.
    for (int i = 1; ; i++) {
      if (i > handler.maxPages()) {
        throw new PartialResultException();
      }

      // Appends with "&" when the path already has a query: "projects?name=x" with start 25 and
      // limit 50 becomes "projects?name=x&start=25&limit=50"; "projects" with limit 0 becomes
      // "projects?start=0".
      String pagePath = path + (path.contains("?") ? "&" : "?");
      pagePath += "start=" + start;
      if (limit != 0) {
        pagePath += "&limit=" + limit;
      }

      final RestClient template = createRestTemplate();
      final JSONObject object = (JSONObject)template.get((this.baseUri + pagePath), JSONObject.class);
      // The "values" array is required; its elements are visited in order, and pageDone runs once
      // per page even when the array is empty.
      for (Object value : (JSONArray)RestClient.getRequired(object, "values", JSONArray.class)) {
        handler.visit((JSONObject)value);
      }
      handler.pageDone();

      // A missing nextPageStart marks the last page; otherwise the server-given offset, narrowed
      // to int, becomes the next start.
      final Long nextPageStart = (Long)RestClient.getOptional(object, "nextPageStart", Long.class);
      if (nextPageStart == null) {
        break;
      }

      start = nextPageStart.intValue();
    }

  }

  @NotNull
  public RepositoryContext getServer() {
    final RepositoryContext server = this.serverConfig.getServer();
    return server;
  }

  @NotNull
  private RestClient createRestTemplate() {
    // The anonymous subclass is created with a fresh configuration from createHttpClient on each
    // call.
    return new RestClient(null, null, null, this.createHttpClient(), this.connectionSettings, this.clientConfig) {};
  }

  private Configuration createHttpClient() {
    return createConnection(serverConfig, userName, password, sslSettings, monitor);
  }
}
