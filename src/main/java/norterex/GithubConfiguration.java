/*
 * Holds one fixed set of GitHub connection settings and answers every Configuration query from it.
 * The username and token are the same for every host. TLS trust goes through a CustomTrustManager
 * built from the stored credentials' trusted certificates, certificate store and context. Client
 * certificates come from the stored key manager. No hostname verifier is supplied, and both host
 * and certificate trust checks answer false.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GithubConfiguration implements Configuration {

  final String baseUrl;
  final String username;
  final String token;
  final Credentials credentials;
  final CertificateStore certificateStore;
  final UiContext serviceContext;
  final X509KeyManager keyManager;
  
  GithubConfiguration(String username, String token, String baseUrl, Credentials credentials, CertificateStore certificateStore, UiContext serviceContext, X509KeyManager keyManager) {
    this.username = username;
    this.token = token;
    this.baseUrl = baseUrl;
    this.credentials = credentials;
    this.certificateStore = certificateStore;
    this.serviceContext = serviceContext;
    this.keyManager = keyManager;
  }

  @Override
  public @NotNull String getUsername(@NotNull String host) {
    // The host argument is ignored, so every host gets the one configured username.
    String username = this.username;
    
    return username;
  }

  @Override
  public @NotNull String getToken(@NotNull String host) {
    String token = this.token;

    return token;
  }

  @Override
  public @Nullable TrustManager createTrustManager(@NotNull String host, @NotNull BoolFlag allowSelfSigned) {
    // A new trust manager is built on each call; the allowSelfSigned flag is not used, and the
    // configured base URL is passed along with the requested host.
    return new CustomTrustManager(baseUrl, host, credentials.getTrustedCertificates(), certificateStore, serviceContext);
  }

  @Override
  public @Nullable HostnameVerifier getHostnameVerifier(@NotNull String host) {
    return null;
  }

  @Override
  public @Nullable KeyManager getKeyManager(@NotNull String host, @NotNull BoolFlag allowSelfSigned) {
    // The same key manager, which may be null, is returned whatever the host or flag.
    return keyManager;
  }

  @Override
  public boolean isTrustedHost(@NotNull String host, String certificate) {
    return false;
  }

  @Override
  public boolean isTrustedCertificate(@NotNull String host, String certificate) {
    return false;
  }
  
}
