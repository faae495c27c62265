/*
 * Talks to the GitLab REST API by setting the personal access token as the PRIVATE-TOKEN header
 * whenever the base class prepares a request, whatever the host, and by turning GitLab's JSON
 * error bodies into ApiErrorException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * GitLab's REST access: the personal access token goes in the PRIVATE-TOKEN header.
 */
final class GitLabRestClient extends RestClient {
    private final String token;

    GitLabRestClient(@NotNull String token, @NotNull Configuration configuration, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger) {
        super(null, null, null, configuration, httpConfig, requestLogger, "application/json");
        this.token = token;
    }

    @Override
    protected void prepareRequest(@NotNull String host, @NotNull RequestHeaders headers) {
        headers.setHeader("PRIVATE-TOKEN", this.token);
    }

    @Override
    protected void throwOnError(int statusCode, JSONObject json) throws ApiErrorException {
        // GitLab puts the error text under "message" or, for some errors, under "error"; "message"
        // wins when both exist, and when neither key is present the method returns without
        // throwing, whatever the status code.
        Object message = json.get("message");
        if (message == null) {
            message = json.get("error");
        }
        if (message != null) {
            throw new ApiErrorException(String.valueOf(message), statusCode);
        }
    }
}
