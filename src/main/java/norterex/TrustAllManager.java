/*
 * Replaces TLS certificate and hostname checks with ones that accept every server, either JVM-wide
 * for HttpsURLConnection or for a single connection. One shared instance acts as both the
 * HostnameVerifier and the X509TrustManager, and createSocketFactory builds a fresh SSLContext
 * around it on each call. If that context cannot be built, the error is logged and the existing
 * socket factory stays in place, even though the hostname verifier has already been replaced.
 */
package norterex;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements HostnameVerifier, X509TrustManager {

  private static final Logger LOG = LoggerFactory.getLogger("sc.transport.http");

  private static final TrustAllManager INSTANCE = new TrustAllManager();

  public static void install() {
    HttpsURLConnection.setDefaultHostnameVerifier(INSTANCE);
    try {
      HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
    } catch (GeneralSecurityException e) {
      LOG.error(e.getMessage(), e);
    }
  }

  public static void installOn(HttpsURLConnection con) {
    con.setHostnameVerifier(INSTANCE);
    try {
      con.setSSLSocketFactory(createSocketFactory());
    } catch (GeneralSecurityException e) {
      LOG.error(e.getMessage(), e);
    }
  }

  private TrustAllManager() {
  }

  @Override
  public boolean verify(String hostname, SSLSession session) {
    // Accepts every hostname, whatever the session holds.
    return true;
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    LOG.debug("getAcceptedIssuers");
    // Reports an empty array of accepted issuers.
    return new X509Certificate[0];
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) {
    LOG.debug("checkClientTrusted " + Arrays.toString(chain) + " " + authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) {
    LOG.debug("checkServerTrusted " + Arrays.toString(chain) + " " + authType);
  }

  private static SSLSocketFactory createSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    TrustManager[] trustAllCerts = {INSTANCE};
    SSLContext sc = SSLContext.getInstance("SSL");
    // Each call creates a new SecureRandom and a new context with no key managers, trusting only
    // through this instance.
    sc.init(null, trustAllCerts, new SecureRandom());
    return sc.getSocketFactory();
  }
}
