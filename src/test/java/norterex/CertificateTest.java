/*
 * Runs a local HTTPS server with a freshly generated self-signed key and requests it through a
 * CustomTrustManager backed by a CertificateStore kept in a properties file. The get helper makes
 * the request on a background thread while the UI thread pumps events and presses a named button
 * in any open dialog. Rejecting the certificate surfaces as an SSLHandshakeException. Accepting it
 * writes it to the settings, so a new store loaded from the same file trusts it without any UI. An
 * empty store fails again, and a connection set up by TrustAllManager reaches the server without a
 * store.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A self-signed server certificate: the dialog rejects it, or accepts and remembers it; trust-all skips the check. */
class CertificateTest {
    @TempDir
    Path tmp;

    @Test
    void certificateRejectedOrAcceptedAndRemembered() throws Exception {
        Path keys = tmp.resolve("server.p12");
        // keytool from the running JDK makes a PKCS12 key pair whose subject and SAN are
        // localhost, matching the host in the URL; waitFor blocks until keytool exits.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost",
                           "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "secret")
                .inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance(keys.toFile(), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, "secret".toCharArray());
        SSLContext serverSsl = SSLContext.getInstance("TLS");
        serverSsl.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        // Every path answers 200 with no body, since a length of -1 sends headers only.
        server.createContext("/", exchange -> exchange.sendResponseHeaders(200, -1));
        server.start();
        Shell shell = new Shell(Display.getDefault());
        String url = "https://localhost:" + server.getAddress().getPort() + "/";
        Path settings = tmp.resolve("certificates.properties");
        try {
            CertificateStore store = new CertificateStore(new SettingsNode(new ViewSettings(settings), "certificate"));
            // The handshake failure arrives wrapped: result.get() throws an ExecutionException
            // whose cause is the connection's own exception.
            assertInstanceOf(SSLHandshakeException.class, assertThrows(ExecutionException.class, () -> get(url, store, new UiContext(shell), "Reject")).getCause());
            assertEquals(200, get(url, store, new UiContext(shell), "Accept"));

            // read back from the settings: trusted without a dialog
            CertificateStore loaded = new CertificateStore(new SettingsNode(new ViewSettings(settings), "certificate"));
            // With no UI context and no button, only the remembered entry can let the handshake
            // pass.
            assertEquals(200, get(url, loaded, null, null));
            // A store made without settings has nothing remembered, so the same request fails.
            assertInstanceOf(SSLHandshakeException.class, assertThrows(ExecutionException.class, () -> get(url, new CertificateStore(), null, null)).getCause());

            HttpsURLConnection trustAll = (HttpsURLConnection) new URL(url).openConnection();
            // Installed on this one connection, with no CertificateStore involved.
            TrustAllManager.installOn(trustAll);
            assertEquals(200, trustAll.getResponseCode());
        } finally {
            shell.dispose();
            server.stop(0);
        }
    }

    // requests url in the background; the UI thread runs the dialog and presses button
    private static int get(String url, CertificateStore store, UiContext ui, String button) throws Exception {
        // A fresh TLS context per call, whose only trust manager is built from the given store and
        // UI for host localhost.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new CustomTrustManager(null, "localhost", false, store, ui)}, null);
        // The request runs off the UI thread, so the UI thread stays free to dispatch events and
        // show any dialog the trust manager raises.
        CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() -> {
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setSSLSocketFactory(ssl.getSocketFactory());
                return connection.getResponseCode();
            } catch (Exception e) {
                // Checked exceptions are wrapped so the future completes exceptionally; get()
                // later exposes them as the ExecutionException's cause.
                throw new CompletionException(e);
            }
        });
        Display display = Display.getDefault();
        // A one-element array lets the lambda refer to itself when rescheduling.
        Runnable[] press = new Runnable[1];
        // Every 100 ms until the request finishes, presses the button in every shell; with a null
        // button text nothing matches.
        press[0] = () -> {
            Arrays.stream(display.getShells()).forEach(s -> pressButton(s, button));
            if (!result.isDone()) {
                display.timerExec(100, press[0]);
            }
        };
        display.timerExec(100, press[0]);
        while (!result.isDone()) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        // Cancels any press still pending, so it does not fire during a later call.
        display.timerExec(-1, press[0]);
        return result.get();
    }

    /**
     * Searches depth first, skipping disposed controls, and sends Selection to each button whose
     * label without '&' equals the text exactly.
     */
    private static void pressButton(Control control, String text) {
        if (control instanceof Button && !control.isDisposed() && ((Button) control).getText().replace("&", "").equals(text)) {
            control.notifyListeners(SWT.Selection, null);
        } else if (control instanceof Composite && !control.isDisposed()) {
            Arrays.stream(((Composite) control).getChildren()).forEach(c -> pressButton(c, text));
        }
    }
}
