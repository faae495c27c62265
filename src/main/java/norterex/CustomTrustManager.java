/*
 * Decides whether a TLS server certificate is accepted, trying several sources in order.
 * checkServerTrusted fingerprints the leaf certificate and accepts it when it matches the pinned
 * fingerprint or the certificate store already accepts it for the host. Otherwise, if trustDefault
 * is set, it defers to the JDK's default trust manager. As a last step askUser shows a prompt, and
 * accepting there records the certificate in the store so later checks pass without asking.
 */
package norterex;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Trusts a server certificate that has the pinned fingerprint, that the user has accepted for the host before,
 * or (if asked to) that the JDK's trust store trusts.
 */
public final class CustomTrustManager implements X509TrustManager {
    private final String pinnedFingerprint;
    private final String host;
    private final boolean trustDefault;
    private final CertificateStore certificateStore;
    @Nullable
    private final UiContext ui;

    public CustomTrustManager(@Nullable String pinnedFingerprint, @NotNull String host, boolean trustDefault, @NotNull CertificateStore certificateStore, @Nullable UiContext ui) {
        this.pinnedFingerprint = pinnedFingerprint;
        this.host = host;
        this.trustDefault = trustDefault;
        this.certificateStore = certificateStore;
        this.ui = ui;
    }

    @NotNull
    public static String getFingerprint(@NotNull X509Certificate certificate, @NotNull String algorithm) {
        try {
            // Hashes the certificate's DER encoding and writes each byte as two upper-case hex
            // digits joined by colons, so a 20-byte SHA-1 digest gives 40 digits and 19 colons, 59
            // characters in all.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                if (result.length() > 0) {
                    result.append(':');
                }
                result.append(String.format("%02X", b & 0xff));
            }
            return result.toString();
        } catch (GeneralSecurityException e) {
            // An unknown algorithm or an encoding failure surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client certificates are always rejected; this manager only judges servers.
        throw new CertificateException("Client certificates are not checked here");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("The server " + this.host + " sent no certificate");
        }
        // Only the leaf certificate is fingerprinted; the rest of the chain matters only to the
        // default trust manager.
        String fingerprint = getFingerprint(chain[0], "SHA");
        // equalsIgnoreCase returns false for a null pinned fingerprint, so an unpinned account
        // falls through to the store lookup.
        if (fingerprint.equalsIgnoreCase(this.pinnedFingerprint) || this.certificateStore.isAccepted(this.host, fingerprint)) {
            return;
        }
        CertificateException notTrusted = new CertificateException("The certificate of " + this.host + " (SHA fingerprint " + fingerprint + ") is not trusted");
        // If the default check fails, its exception replaces the generic one, so a declined prompt
        // reports the JDK's own reason.
        if (this.trustDefault) {
            try {
                defaultTrustManager().checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                notTrusted = e;
            }
        }
        // With no shell available, or when the user declines, the kept exception fails the
        // handshake.
        if (!askUser(chain[0])) {
            throw notTrusted;
        }
    }

    // shows the certificate with its fingerprints; Accept remembers it in the store
    private boolean askUser(@NotNull X509Certificate certificate) {
        // Without a UI there is no one to ask, so the certificate is rejected.
        if (this.ui == null || this.ui.getShell() == null) {
            return false;
        }
        // Validity is checked only to word the prompt; an expired or not-yet-valid certificate can
        // still be accepted by the user.
        boolean expired = false;
        try {
            certificate.checkValidity();
        } catch (CertificateException e) {
            expired = true;
        }
        CertificateFingerprint fingerprint = CertificateFingerprint.fromCertificate(this.host, certificate);
        String message = "The certificate of " + this.host + (expired ? " has expired or is not yet valid." : " is not trusted.");
        int result = new CertificatePrompt(message, certificate.getSubjectX500Principal().getName(), certificate.getIssuerX500Principal().getName(),
                                           expired, PathUtil.of("https://" + this.host), fingerprint, this.ui).open();
        if (result != OptionPage.OK) {
            return false;
        }
        // Storing the fingerprint lets the isAccepted check in checkServerTrusted pass on later
        // connections without a prompt.
        this.certificateStore.accept(fingerprint);
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @NotNull
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JDK's default trust store; the first
            // X509TrustManager it offers is used, and having none is a CertificateException.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default trust manager");
    }
}
