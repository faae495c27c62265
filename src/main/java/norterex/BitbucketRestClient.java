/*
 * Sends Bitbucket REST calls through the RestClient base and adds a bearer token to each request.
 * The read and write charsets come from two properties that are read once when the class loads. A
 * 401 makes the account drop its cached access token, so the next token lookup refreshes it.
 * Bitbucket's JSON error bodies are turned into ApiErrorException messages.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class BitbucketRestClient extends RestClient {
    private final String accessToken;
    private static final Charset readCharset;
    private static final Charset writeCharset;
    private final BitbucketAccount account;

    public BitbucketRestClient(@NotNull String accessToken, @NotNull SslSettings sslTrustManager, @NotNull HttpConfig requestOptions, @NotNull RequestLogger connectionOptions, @NotNull BitbucketAccount account, String... apiKeys) {
        super(readCharset, writeCharset, sslTrustManager, requestOptions, connectionOptions, apiKeys);
        this.accessToken = accessToken;
        this.account = account;
    }

    @Override
    protected void prepareRequest(String authToken, @NotNull RequestHeaders requestHeaders) {
        requestHeaders.setHeader("Authorization", "Bearer " + this.accessToken);
    }

    @Override
    protected boolean onRequestError(@NotNull String requestUrl, @NotNull Response errorFile, @NotNull IOException exception) throws IOException {
        // The method returns false for every error; a 401 also clears the account's token, so
        // BitbucketClient.getAccessToken requests a new one next time.
        if (errorFile.getStatusCode() == 401) {
            this.account.invalidateAccessToken();
        }

        return false;
    }

    @Override
    @SneakyThrows
    protected void throwOnError(int statusCode, JSONObject responseMap) {
        Object errorObj = JsonUtil.getValue(responseMap, "error", Object.class);

        if (errorObj instanceof JSONObject) {
            JSONObject errorData = (JSONObject) errorObj;
            Object fields = JsonUtil.getValue(errorData, "fields", Object.class);
            StringBuilder errorList = new StringBuilder();
            if (fields instanceof JSONObject) {
                JSONObject fieldMap = (JSONObject) fields;
                Iterator keyIterator = fieldMap.keySet().iterator();

                while (keyIterator.hasNext()) {
                    Object key = keyIterator.next();
                    if (key instanceof String) {
                        Object value = fieldMap.get(key);
                        if (value instanceof JSONArray) {
                            Iterator itemIterator = ((JSONArray) value).iterator();

                            while (itemIterator.hasNext()) {
                                Object item = itemIterator.next();
                                if (item instanceof String) {
                                    if (errorList.length() > 0) {
                                        errorList.append(", ");
                                    }

                                    errorList.append("Field \'").append(key).append("\': ").append(item);
                                }
                            }
                        }
                    }
                }
            }

            String errorMessage = (String) JsonUtil.getValue(errorData, "message", String.class);
            // Without a message nothing is thrown, even when fields were found, and the method
            // returns normally.
            if (errorMessage != null) {
                throw new ApiErrorException(errorMessage + (errorList.length() > 0 ? ": " + errorList.toString() : ""), statusCode);
            }
        }
    }

    static {
        // Runs once at class load, before any constructor, so the charsets are ready when passed
        // to super; both properties default to UTF-8.
        String readEncoding = new BitbucketReadEncoding().getValue();
        String writeEncoding = new BitbucketWriteEncoding().getValue();
        readCharset = getCharset(readEncoding);
        writeCharset = getCharset(writeEncoding);
    }
}
