/*
 * Sends one HTTP request, writes an optional JSON body, and turns the answer into parsed JSON plus
 * its headers, or into an exception. The public verbs get, post, put, patch and delete all go
 * through request. It calls the overridable hooks in a fixed order: prepareRequest before the body
 * is written, onRequestError on an error status, then throwOnError with the parsed error body.
 * Static helpers check the types of parsed JSON values and report any mismatch as an IOException.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Sends JSON requests to a hosting provider's REST API and parses the JSON answers.
 * Subclasses add the provider's authentication, retry and error reporting.
 */
public abstract class RestClient {
    /**
     * Charset used to decode answer bodies, UTF-8 when none is given.
     */
    private final Charset readCharset;
    private final Charset writeCharset;
    /**
     * Charset used to encode the "user:token" text of Basic authentication.
     */
    private final Charset authCharset;
    private final SslSettings settings;
    private final HttpConfig httpConfig;
    private final RequestLogger requestLogger;
    /**
     * Values for the Accept header; an empty array means application/json.
     */
    private final String[] acceptTypes;

    protected RestClient(@Nullable Charset readCharset, @Nullable Charset writeCharset, @Nullable Charset authCharset, @NotNull Configuration configuration, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, String... acceptTypes) {
        // The configuration doubles as the SSL settings, so that prepareRequest can later find it
        // and add Basic authentication.
        this(readCharset, writeCharset, authCharset, (SslSettings) configuration, httpConfig, requestLogger, acceptTypes);
    }

    protected RestClient(@Nullable Charset readCharset, @Nullable Charset writeCharset, @NotNull SslSettings settings, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, String... acceptTypes) {
        // Settings that are not a Configuration get no default authentication, and the
        // authentication charset falls back to UTF-8.
        this(readCharset, writeCharset, null, settings, httpConfig, requestLogger, acceptTypes);
    }

    private RestClient(@Nullable Charset readCharset, @Nullable Charset writeCharset, @Nullable Charset authCharset, @NotNull SslSettings settings, @NotNull HttpConfig httpConfig, @NotNull RequestLogger requestLogger, String[] acceptTypes) {
        this.readCharset = readCharset != null ? readCharset : StandardCharsets.UTF_8;
        this.writeCharset = writeCharset != null ? writeCharset : StandardCharsets.UTF_8;
        this.authCharset = authCharset != null ? authCharset : StandardCharsets.UTF_8;
        this.settings = settings;
        this.httpConfig = httpConfig;
        this.requestLogger = requestLogger;
        this.acceptTypes = acceptTypes;
    }

    @NotNull
    public static Charset getCharset(@Nullable String name) {
        // A null or blank name gives UTF-8. Otherwise the trimmed name is looked up, so an unknown
        // name makes Charset.forName throw.
        return name == null || name.trim().isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name.trim());
    }

    @NotNull
    @SneakyThrows
    public static List toList(@NotNull JSONArray array, @NotNull Class type) {
        List result = new ArrayList(array.size());
        for (Object item : array) {
            // One element of another type fails the whole conversion, and the IOException escapes
            // unchecked through SneakyThrows.
            if (!type.isInstance(item)) {
                throw new IOException("Unexpected array element: " + item);
            }
            result.add(item);
        }
        return result;
    }

    @Nullable
    @SneakyThrows
    public static Object getOptional(@NotNull JSONObject json, @NotNull String key, @NotNull Class type) {
        Object value = json.get(key);
        // A missing key and a JSON null both give null here; only a present value of the wrong
        // type fails.
        if (value != null && !type.isInstance(value)) {
            throw new IOException("Unexpected type of '" + key + "': " + value.getClass().getSimpleName() + " instead of " + type.getSimpleName());
        }
        return value;
    }

    @NotNull
    @SneakyThrows
    public static Object getRequired(@NotNull JSONObject json, @NotNull String key, @NotNull Class type) {
        Object value = getOptional(json, key, type);
        // Turns the optional lookup's null into an IOException that names the key.
        if (value == null) {
            throw new IOException("Missing '" + key + "' in the server's answer");
        }
        return value;
    }

    @SneakyThrows
    public Object get(@NotNull String url, @Nullable Class type) {
        // Every public verb starts with retried set to false, so request may send it once more.
        return request(url, "GET", false, type, null).body;
    }

    @SneakyThrows
    public Object post(@NotNull String url, @NotNull Class type, @NotNull JSONObject body) {
        return request(url, "POST", false, type, body).body;
    }

    @SneakyThrows
    public Object put(@NotNull String url, @NotNull Class type, @NotNull JSONObject body) {
        return request(url, "PUT", false, type, body).body;
    }

    @SneakyThrows
    public Object patch(@NotNull String url, @NotNull Class type, @NotNull JSONObject body) {
        return request(url, "PATCH", false, type, body).body;
    }

    @SneakyThrows
    public void delete(@NotNull String url) {
        // A null type makes request skip parsing the answer body.
        request(url, "DELETE", false, null, null);
    }

    /**
     * Sends one request; an error answer is offered to {@link #onRequestError} once, which may ask for a retry.
     *
     * @param type the expected JSON type of the answer, or null to ignore the answer's body
     */
    @NotNull
    public HttpResult request(@NotNull String url, @NotNull String method, boolean retried, @Nullable Class type, @Nullable JSONObject body) throws IOException {
        // The finally block disconnects this connection on every path; a retry opens a connection
        // of its own.
        HttpURLConnection connection = (HttpURLConnection) HttpConnections.open(new URL(url), this.httpConfig, this.requestLogger);
        try {
            JsonUtil.configure(connection, this.settings, url, new BoolFlag(), new BoolFlag());
            if ("PATCH".equals(method)) {
                // HttpURLConnection knows no PATCH; the servers take it as an override of POST
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                connection.setRequestMethod(method);
            }
            // With accept types "x" and "y" the header reads "x, y"; with none it asks for JSON.
            connection.setRequestProperty("Accept", this.acceptTypes.length > 0 ? String.join(", ", this.acceptTypes) : "application/json");
            // The hook runs after the method and Accept are set and before any body is written,
            // because HttpURLConnection accepts no request headers once output has started.
            prepareRequest(connection.getURL().getHost(), new RequestHeaders(connection));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=" + this.writeCharset.name());
                try (OutputStream output = connection.getOutputStream()) {
                    // The body is encoded with the write charset, the same one named in
                    // Content-Type.
                    output.write(body.toJSONString().getBytes(this.writeCharset));
                }
            }

            // getResponseCode sends the request and waits for the answer; an HTTP error comes back
            // as a status here, not as an exception.
            int status = connection.getResponseCode();
            // Case-insensitive keys let callers find a header whatever spelling the server used.
            Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The null key holds the status line, so it is skipped. Of repeated headers only
                // the first value is kept.
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }

            if (status >= 400) {
                // The error body is read before the retry decision; a null error stream reads as
                // empty text.
                String text = read(connection.getErrorStream());
                Response response = new Response(status, headers);
                IOException error = new ApiErrorException(method + " " + url + " failed: HTTP " + status + " " + connection.getResponseMessage(), status);
                // Retries at most once: the recursive call passes retried as true, so a second
                // failure goes straight on to error reporting.
                if (!retried && onRequestError(url, response, error)) {
                    return request(url, method, true, type, body);
                }
                Object json;
                try {
                    json = parse(text);
                } catch (IOException e) {
                    json = null; // not JSON, e.g. a proxy's HTML page
                }
                if (json instanceof JSONObject) {
                    // A subclass may throw a more specific exception built from the JSON; if it
                    // returns, the generic HTTP error below is thrown.
                    throwOnError(status, (JSONObject) json);
                }
                throw error;
            }

            String text = read(connection.getInputStream());
            // A blank body yields null even when a type was requested, and the check below then
            // reports "nothing".
            Object result = type == null || text.trim().isEmpty() ? null : parse(text);
            // For example, asking for a JSONObject when the server sends an array fails with
            // "JSONArray instead of JSONObject".
            if (type != null && !type.isInstance(result)) {
                throw new IOException("Unexpected answer from " + url + ": " + (result == null ? "nothing" : result.getClass().getSimpleName()) + " instead of " + type.getSimpleName());
            }
            return new HttpResult(result, headers);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Adds the headers each request needs; by default Basic authentication with the configuration's user name and token.
     */
    protected void prepareRequest(@NotNull String host, @NotNull RequestHeaders headers) {
        // Only a Configuration carries a user name and token; other settings send no Authorization
        // header.
        if (this.settings instanceof Configuration) {
            Configuration configuration = (Configuration) this.settings;
            // User "u" with token "t" gives "u:t", which is Base64-encoded from its bytes in the
            // authentication charset.
            String credentials = configuration.getUsername(host) + ":" + configuration.getToken(host);
            headers.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(this.authCharset)));
        }
    }

    /**
     * @return whether the failed request should be sent once more
     */
    protected boolean onRequestError(@NotNull String url, @NotNull Response response, @NotNull IOException e) throws IOException {
        // By default a failed request is never sent again.
        return false;
    }

    /**
     * Throws the provider's own report of an error answer, if the JSON has one.
     */
    protected void throwOnError(int statusCode, JSONObject json) throws IOException {
    }

    @NotNull
    private String read(@Nullable InputStream input) throws IOException {
        // HttpURLConnection.getErrorStream returns null when there is no error body, so null reads
        // as an empty text.
        if (input == null) {
            return "";
        }
        // The stream is read to the end and then closed.
        try (InputStream in = input) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new String(bytes.toByteArray(), this.readCharset);
        }
    }

    @Nullable
    private static Object parse(@NotNull String text) throws IOException {
        // Blank text parses to null, so an empty body is treated like no body.
        if (text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONParser().parse(text);
        } catch (ParseException e) {
            // The parser's checked ParseException becomes an IOException, which lets request's
            // error path ignore non-JSON error pages.
            throw new IOException("Invalid JSON in the server's answer: " + e, e);
        }
    }
}
