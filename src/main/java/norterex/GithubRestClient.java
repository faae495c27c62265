/*
 * Specializes the REST client for the GitHub API. Its three charsets are read once from
 * properties, and the base client is given the GitHub media types. One-time passwords work across
 * calls: prepareRequest records the host and attaches any stored OTP, and onRequestError asks the
 * provider for a new one and requests a retry when GitHub's OTP header says one is required.
 * throwOnError turns a JSON message into an ApiErrorException and adds hints for 404 responses.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

class GithubRestClient extends RestClient {

  private static final Charset readCharset;
  private static final Charset writeCharset;
  private static final Charset authCharset;

  static {
    String readCharsetName = new GithubReadEncodingProp().getValue();
    String writeCharsetName = new GithubWriteEncodingProp().getValue();
    String authCharsetName = new GithubAuthEncodingProp().getValue();

    readCharset = getCharset(readCharsetName);
    writeCharset = getCharset(writeCharsetName);
    authCharset = getCharset(authCharsetName);
  }

  private final Configuration configuration;
  private final OtpProvider2 otpProvider;
  private String host;
  private String otp;


  public GithubRestClient(Configuration configuration, OtpProvider2 otpProvider, HttpConfig httpConfig, RequestLogger requestLogger) {
    super(
      readCharset, writeCharset, authCharset,
      configuration,
      httpConfig,
      requestLogger,
      "application/vnd.github.moondragon+json",
      "application/vnd.github.mirage-preview+json",
      "application/vnd.github.shadow-cat-preview+json"
    );

    this.configuration = configuration;
    this.otpProvider = otpProvider;
  }

  @Override
  protected void prepareRequest(@NotNull String host, @NotNull RequestHeaders headers) {
    super.prepareRequest(host, headers);
    // Remembered so that onRequestError asks for the OTP using the username of the host last
    // prepared.
    this.host = host;

    // An OTP obtained after a failed request is sent on every later request until an error without
    // the OTP requirement clears it.
    if (otp != null) {
      headers.setHeader("X-GitHub-OTP", otp);
    }
  }

  @Override
  protected boolean onRequestError(@NotNull String host, @NotNull Response response, @NotNull IOException e) {
    String optHeader = response.getHeader("X-GitHub-OTP");
    // Retry only when the response's OTP header contains "required"; any other error clears the
    // stored OTP and returns false.
    boolean retry = optHeader != null && optHeader.contains("required");

    if (retry) {
      otp = otpProvider.getOtp(configuration.getUsername(this.host));
    } else {
      otp = null;
    }

    return retry;
  }

  @Override
  protected void throwOnError(int responseCode, JSONObject json) throws ApiErrorException {
    String message = (String) JsonUtil.getValue(json, "message", String.class);

    // A JSON body without a message string raises nothing here, whatever the response code.
    if (message != null) {
      if (responseCode == 404) {
        // For 404 the message is extended with likely causes, because GitHub reports missing and
        // inaccessible repositories the same way.
        message += "\n\nThis error may be caused by:";
        message += "\n";
        message += "\n- trying to access a non-existing repository";
        message += "\n- trying to access an existing repository for which you do not have permissions";
        message += "\n\nAlso refer to the NorteRex documentation, GitHub integration, Possible Problems and Solutions at https://docs.example/doc/pages/viewpage.action?pageId=1704356.";
      }

      throw new ApiErrorException(message, responseCode);
    }
  }

}
