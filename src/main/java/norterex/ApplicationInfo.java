/*
 * Keeps the time of the last usage-statistics upload in a properties file and performs the upload
 * itself. The constructor reads the file once, and getLastUpload and setLastUpload then share the
 * in-memory Properties under the instance's lock; setLastUpload rewrites the whole file. isDue
 * compares the stored time with the clock, and upload POSTs the report and records a new time only
 * when the server answers HTTP 200.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what this installation remembers about its usage-statistics uploads (the time of the last one), kept in a file
public final class ApplicationInfo {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.usageStats");
    private static final String LAST_UPLOAD = "lastUpload";

    /**
     * The file may not exist yet; it is created by the first setLastUpload.
     */
    private final Path file;
    private final Properties properties = new Properties();

    public ApplicationInfo(@NotNull Path file) {
        this.file = file;
        // A missing file or a failed read leaves the statistics as if nothing had ever been
        // uploaded, so a read error does not stop the program.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            }
            catch (IOException ex) {
                LOG.warn("Can't read " + file + ": " + ex.getMessage());
            }
        }
    }

    public synchronized long getLastUpload() {
        // With no stored time the result is 0, so isDue then holds for any period no longer than
        // the current epoch time.
        return Long.parseLong(properties.getProperty(LAST_UPLOAD, "0"));
    }

    synchronized void setLastUpload(long millis) throws IOException {
        properties.setProperty(LAST_UPLOAD, String.valueOf(millis));
        // toAbsolutePath gives a bare file name a parent directory, so createDirectories always
        // has one to create.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, null);
        }
    }

    // whether the period (ms) has passed since the last upload
    public static boolean isDue(@NotNull ApplicationInfo application, long period) {
        // For example, with a last upload at 1000 and a period of 500, the check is due from time
        // 1500 on.
        return System.currentTimeMillis() - application.getLastUpload() >= period;
    }

    // POSTs the report with the installation's statistics id; on success the upload time is remembered;
    // the callback learns whether it worked
    public static void upload(@NotNull String url, @NotNull ApplicationInfo application, @NotNull String statsId, @NotNull UsageReport report,
                              @Nullable Consumer<Boolean> callback) {
        boolean success = false;
        try {
            // The id comes first and is URL-encoded, and the report adds its own fields after the
            // "&".
            byte[] body = ("id=" + java.net.URLEncoder.encode(statsId, StandardCharsets.UTF_8) + "&" + report.toFormBody()).getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                // Only HTTP 200 counts; any other status, 2xx included, is logged and leaves the
                // stored time as it was.
                if (code == HttpURLConnection.HTTP_OK) {
                    // If writing the file fails, the catch below logs it and success stays false,
                    // although the new time is already in memory.
                    application.setLastUpload(System.currentTimeMillis());
                    success = true;
                }
                else {
                    LOG.warn("Usage statistics upload to " + url + " failed: HTTP " + code);
                }
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException ex) {
            LOG.warn("Usage statistics upload to " + url + " failed: " + ex.getMessage());
        }
        // The callback runs on the caller's thread on every path, including the failures caught
        // above.
        if (callback != null) {
            callback.accept(success);
        }
    }
}
