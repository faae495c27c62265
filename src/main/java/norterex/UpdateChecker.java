/*
 * Sends one GET request carrying product, version and build as query parameters, parses the reply
 * as properties, and compares its build with the running one. start makes the request on a daemon
 * thread. It hands the result, or the failure message, to the UI thread through
 * ImageLoader.asyncExec before any dialog is shown. Dialogs go to the context's shell, else to the
 * active shell, else only to the log.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// asks the update source (the update server's URL) whether a newer version than the running one exists,
// and tells the user the answer; the server answers with "version=", "build=" and "url=" lines
public final class UpdateChecker {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.updateCheck");

    private final String product;
    private final HttpConfig httpConfig;
    private final String updateSource;
    private final UiContext uiContext;

    public UpdateChecker(@NotNull String product, @NotNull HttpConfig httpConfig, @NotNull String updateSource, @Nullable UiContext uiContext) {
        this.product = product;
        this.httpConfig = httpConfig;
        this.updateSource = updateSource;
        this.uiContext = uiContext;
    }

    // the update source of the application: the setting update.check.url, by default the vendor's server
    @NotNull
    public static String getDefaultSource() {
        return Settings.getString("update.check.url", "https://www.vendor.example/api/updatecheck/app");
    }

    public void start(@NotNull ExecutionMode mode) {
        Thread thread = new Thread(() -> {
            try {
                // The network call runs here, off the UI thread; only showing the result needs the
                // display.
                Properties answer = check();
                ImageLoader.asyncExec(() -> showResult(answer));
            }
            catch (IOException ex) {
                LOG.warn("Update check failed: " + ex.getMessage());
                ImageLoader.asyncExec(() -> show(SWT.ICON_ERROR, "The update check failed: " + ex.getMessage()));
            }
        }, "norterex-update-check");
        thread.setDaemon(true);
        thread.start();
    }

    // the server's answer for this product, version and build
    @NotNull
    public Properties check() throws IOException {
        EnvironmentInfo environment = SystemEnvironment.getInstance();
        String query = "product=" + encode(product) + "&version=" + encode(environment.getVersion())
                + "&build=" + environment.getBuildNumber();
        HttpURLConnection connection = (HttpURLConnection) HttpConnections.open(new URL(updateSource + "?" + query), httpConfig, new RequestLogger());
        try {
            // Any status other than 200 fails as an IOException, which start reports in an error
            // box.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + updateSource);
            }
            try (InputStream in = connection.getInputStream()) {
                Properties answer = new Properties();
                // The whole body is read and decoded as UTF-8 before Properties parses its
                // key=value lines. A reply with version=2.1 and build=1500 gives those two keys.
                answer.load(new StringReader(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                return answer;
            }
        }
        finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }

    // whether the answer names a later build than the running one
    public static boolean isNewer(@NotNull Properties answer) {
        int build = Settings.parseInt(answer.getProperty("build"), 0, Integer.MAX_VALUE, 0);
        // Only build numbers count, not the version text. build=1500 against a running 1480 is
        // newer; equal builds are not.
        return build > SystemEnvironment.getInstance().getBuildNumber();
    }

    private void showResult(@NotNull Properties answer) {
        if (isNewer(answer)) {
            String url = answer.getProperty("url");
            String text = product + " " + answer.getProperty("version", "") + " (build " + answer.getProperty("build") + ") is available.";
            // Without a url the user is only told. With one, answering Yes opens it in the
            // browser.
            if (url == null) {
                show(SWT.ICON_INFORMATION, text);
            }
            else if (show(SWT.ICON_QUESTION | SWT.YES | SWT.NO, text + "\n\nOpen the download page?") == SWT.YES) {
                BrowserLauncher.open(url);
            }
        }
        else {
            show(SWT.ICON_INFORMATION, product + " is up to date.");
        }
    }

    private int show(int style, @NotNull String message) {
        Shell shell = uiContext != null && uiContext.getShell() != null ? uiContext.getShell() : ImageLoader.getInstance().getActiveShell();
        if (shell == null || shell.isDisposed()) {
            LOG.info(message);
            // With no usable shell, the message is logged and NO is returned, so a question never
            // leads to opening the browser.
            return SWT.NO;
        }
        MessageBox box = new MessageBox(shell, style);
        box.setText("Check for Updates");
        box.setMessage(message);
        return box.open();
    }

    @NotNull
    private static String encode(@NotNull String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
