/*
 * Gets GitHub API tokens in two ways. For the OAuth web flow, authorizeUrl builds the browser
 * authorization address from the client id and the configured scopes. exchangeCodeForToken then
 * posts the returned code, with the client id and secret, to the token endpoint and reads the
 * access token from a form-encoded reply. For user name and password, createToken posts a new
 * authorization with scopes, a note and a fingerprint to the API's authorizations endpoint and
 * returns the token from the JSON reply.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

public class GitHubAuthenticator {
  private static final StringProp scopesProperty = new @QPropDescS(key = "github.oauth.scopes", def = "repo,user,workflow", needsRestart = false, desc = "The scopes which NorteRex should request when authorizing over OAuth. For details see:\n\nhttps:\\/\\/developer.github.com\\/apps\\/building-oauth-apps\\/understanding-scopes-for-oauth-apps\\/") GitHubScopesProperty();
  /**
   * These are the parameter names used in the authorize query, the createToken JSON body and the
   * form body of the token request.
   */
  private static final String scopeParamKey = "sco" + new String("pe").substring(0, 2);
  private static final String scopesKey = "sco" + new String("pes").substring(0, 3);
  private static final String clientIdKey = "cli" + new String("ent_i").substring(0, 5) + "d";
  private static final String clientSecretKey = "clien" + new String("t_se").substring(0, 4) + "cret";

  private final Credentials config;
  private final HttpConfig proxy;
  private final RequestLogger timeouts;
  private final CertificateStore progressListener;
  private final UiContext errorHandler;
  private final OtpProvider2 transport;


  public static String authorizeUrl(Credentials credentials) {
    // Scopes are joined with single commas, so the default list yields repo,user,workflow.
    StringBuilder scopeList = new StringBuilder();
    Iterator iterator = scopes().iterator();

    while (iterator.hasNext()) {
      String scope = (String) iterator.next();
      if (scopeList.length() > 0) {
        scopeList.append(",");
      }

      scopeList.append(scope);
    }

    return UrlBuilder.of(credentials.getBaseUrl(), Range.of("login/oauth/authorize?" + clientIdKey + "=" + credentials.getClientId() + "&" + scopeParamKey + "=" + scopeList)).toString();
  }

  public static String exchangeCodeForToken(@NotNull String code, @NotNull Credentials credentials, @NotNull CertificateStore certificateStore, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, @NotNull UiContext uiContext) throws IOException {
    // The configuration given to JsonUtil.configure has empty owner and user names and a fixed
    // password value; the client identifies itself through the Authorization header set below.
    Configuration configuration = GitHubApiClient.createCredentials(credentials, "", "", "A0:C4:A7:46:00:ED:A7:2D:C0:BE:CB:9A:8C:B6:07:CA:58:EE:74:5E", certificateStore, uiContext);
    String tokenUrl = UrlBuilder.of(credentials.getBaseUrl(), Range.of("login/oauth/access_token")).toString();
    URL url = new URL(tokenUrl);
    HttpURLConnection connection = (HttpURLConnection) HttpConnections.open(url, httpConfig, requestLogger);
    JsonUtil.configure(connection, configuration, tokenUrl, new BoolFlag(), new BoolFlag());
    String clientId = credentials.getClientId();
    String clientSecret = credentials.getClientSecret();
    // Basic authorization over clientId:clientSecret in UTF-8; newlines are removed from the
    // encoded text so the header value stays on one line.
    connection.setRequestProperty("Authorization", "Basic " + StringUtils.asString(ProcessUtils.encode((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8))).replace("\n", ""));
    // Output and the POST method are set before getOutputStream is called; HttpURLConnection
    // rejects a method change once the connection is open.
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");

    try (OutputStream output = connection.getOutputStream()) {
      // The form body holds the client id, the client secret and the code, joined with &; the try
      // block closes the output before the reply is read.
      InputStream body = new ByteArrayInputStream((clientIdKey + "=" + clientId + "&" + clientSecretKey + "=" + clientSecret + "&code=" + code).getBytes(StandardCharsets.UTF_8));
      ProcessUtils.copy(body, output);
    }

    ByteArrayOutputStream response = new ByteArrayOutputStream();
    // Reading the input stream completes the request; HttpURLConnection throws an IOException here
    // on an HTTP error status.
    ProcessUtils.copy(connection.getInputStream(), response);
    // The reply is read as form-encoded text, and only its first &-separated pair is used:
    // access_token=abc&scope=repo returns abc, and error=x&error_description=y throws with x.
    List parts = StringUtils.split(new String(response.toByteArray(), StandardCharsets.UTF_8), "&", false);
    if (parts.size() < 1) {
      throw new IOException("Unexpected response, 'access_token' missing.");
    } else {
      String first = (String) parts.get(0);
      int separator = first.indexOf("=");
      if (first.startsWith("error=")) {
        throw new IOException("GitHub refused the authorization: " + first.substring(separator + 1));
      } else if (separator < 0) {
        throw new IOException("Unexpected response, bad 'access_token' format.");
      } else {
        return first.substring(separator + 1);
      }
    }
  }

  public GitHubAuthenticator(@NotNull Credentials config, @NotNull OtpProvider2 transport, @NotNull HttpConfig proxy, @NotNull RequestLogger timeouts, @NotNull CertificateStore progressListener, @NotNull UiContext errorHandler) {
    super();
    this.config = config;
    this.transport = transport;
    this.proxy = proxy;
    this.timeouts = timeouts;
    this.progressListener = progressListener;
    this.errorHandler = errorHandler;
  }

  @SneakyThrows
  public String createToken(String username, String password) {
    JSONObject request = new JSONObject();
    request.put(scopesKey, scopes());
    // The note joins a window name and the current time in milliseconds, and the fingerprint is
    // the current time as text.
    request.put("note", BackgroundWindowName.getName() + " " + System.currentTimeMillis());
    request.put("fingerprint", String.valueOf(System.currentTimeMillis()));
    Configuration configuration = GitHubApiClient.createCredentials(this.config, username, password, this.config.getToken(), this.progressListener, this.errorHandler);
    GithubRestClient client = new GithubRestClient(configuration, this.transport, this.proxy, this.timeouts);
    String url = UrlBuilder.of(this.config.getUrl(), Range.of("authorizations")).toString();
    JSONObject response = (JSONObject) client.post(url, JSONObject.class, request);
    // A missing or empty token field becomes an IOException, which SneakyThrows lets through
    // without a throws clause.
    String token = StringUtils.emptyToNull((String) RestClient.getOptional(response, "token", String.class));
    if (token == null) {
      throw new IOException("Could not request new API token from GitHub. Try to fix by getting rid of all NorteRex API tokens directly at github.com.");
    } else {
      return token;
    }
  }

  @NotNull
  private static List scopes() {
    // The property is read on every call, so a change takes effect without a restart.
    return StringUtils.split(scopesProperty.getString(), ", ", false);
  }
}
