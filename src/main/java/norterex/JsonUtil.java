/*
 * Holds two helpers used around JSON REST calls: configure prepares an HTTPS connection from
 * SslSettings, and getValue walks a JSON object along a slash-separated path. configure installs a
 * TLS context built from the host's key and trust managers when the settings give any. It then
 * wraps the hostname check so that a failed standard check can still pass when the settings accept
 * the host or its certificate's SHA fingerprint.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Secures an HTTPS connection as the settings say; other connections are left alone.
     */
    public static void configure(@NotNull HttpURLConnection connection, @NotNull SslSettings settings, @NotNull String url, @NotNull BoolFlag allowSelfSigned, @NotNull BoolFlag keyRequested) throws IOException {
        if (!(connection instanceof HttpsURLConnection)) {
            return;
        }

        HttpsURLConnection https = (HttpsURLConnection) connection;
        if (Settings.getBoolean("https.trustAll", false)) {
            TrustAllManager.installOn(https);
            return;
        }
        // The host is taken from url, not from the connection, and every settings lookup below
        // uses it.
        String host = new URL(url).getHost();
        TrustManager trustManager = settings.createTrustManager(host, allowSelfSigned);
        KeyManager keyManager = settings.getKeyManager(host, keyRequested);
        // A new TLS context is installed only when the settings supply a trust or key manager; a
        // null array passed to init keeps the default managers for that part.
        if (trustManager != null || keyManager != null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManager != null ? new KeyManager[]{keyManager} : null, trustManager != null ? new TrustManager[]{trustManager} : null, null);
                https.setSSLSocketFactory(context.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // Security setup failures reach the caller as IOException, naming the host.
                throw new IOException("Failed to set up the secure connection to " + host + ": " + e.getMessage(), e);
            }
        }

        HostnameVerifier verifier = settings.getHostnameVerifier(host);
        // Without a verifier from the settings, the JVM's default hostname verifier is used.
        HostnameVerifier defaultVerifier = verifier != null ? verifier : HttpsURLConnection.getDefaultHostnameVerifier();
        https.setHostnameVerifier((hostname, session) -> {
            // The fallback below runs only when the standard check fails; a fingerprint that
            // cannot be read is passed on as null.
            if (defaultVerifier.verify(hostname, session)) {
                return true;
            }
            String fingerprint = peerFingerprint(session);
            return settings.isTrustedHost(hostname, fingerprint)
                   || settings instanceof Configuration && ((Configuration) settings).isTrustedCertificate(hostname, fingerprint);
        });
    }

    /**
     * Returns the value at a slash-separated path ("user/username"), or null if a part of the path is missing.
     */
    @Nullable
    @SneakyThrows
    public static Object getValue(@NotNull JSONObject json, @NotNull String path, @NotNull Class type) {
        Object value = json;
        // "user/username" on {"user":{"username":"x"}} yields "x"; if "user" is absent or not an
        // object, the next step returns null, and a missing last key also gives null.
        for (String key : path.split("/")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).get(key);
        }
        // A present value of the wrong type throws IOException, which @SneakyThrows lets through
        // although the method declares no checked exception.
        if (value != null && !type.isInstance(value)) {
            throw new IOException("Unexpected type of '" + path + "': " + value.getClass().getSimpleName() + " instead of " + type.getSimpleName());
        }
        return value;
    }

    @Nullable
    private static String peerFingerprint(@NotNull SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the first certificate, the peer's own, is fingerprinted; an empty chain or one
            // that is not X.509 gives null.
            return certificates.length > 0 && certificates[0] instanceof X509Certificate
                   ? CustomTrustManager.getFingerprint((X509Certificate) certificates[0], "SHA") : null;
        } catch (SSLPeerUnverifiedException e) {
            // An unverified peer gives null rather than an error, so the trust checks in the
            // hostname fallback still run.
            return null;
        }
    }
}
