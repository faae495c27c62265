package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the application log ({@code logs/log.txt.0} in the settings directory) and shows internal errors.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter(Settings.getSettingsDirectory().resolve("logs/log.txt.0"));
    private static final String RUN_INFO = Long.toHexString(System.currentTimeMillis());

    private final Path logFile;
    @Nullable
    private ErrorReportSettings reportSettings;

    private ErrorReporter(@NotNull Path logFile) {
        this.logFile = logFile;
    }

    /**
     * Creates the dialog for an internal error.
     */
    public interface DialogFactory {
        ErrorDialog create(@Nullable Shell parent, @NotNull String details, @NotNull UiContext context);
    }

    @NotNull
    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Identifies this run of the program in reports.
     */
    @NotNull
    public static String getRunInfo() {
        return RUN_INFO;
    }

    /**
     * The log file that goes with a report.
     */
    @NotNull
    public Path getReportContext() {
        return logFile;
    }

    // where reports and crash logs go (bug.trace.url, crash.trace.url); without them nothing is sent
    public void setReportSettings(@Nullable ErrorReportSettings settings) {
        reportSettings = settings;
    }

    /**
     * Sends an internal error's details with the log to the error-report URL; false if not sent.
     */
    public boolean sendReport(@NotNull String details) {
        final ErrorReportSettings settings = reportSettings;
        if (settings == null) {
            return false;
        }
        String log;
        try {
            log = Files.isRegularFile(logFile) ? Files.readString(logFile, StandardCharsets.UTF_8) : "";
        }
        catch (IOException ex) {
            log = "";
        }
        final String body = "run=" + encode(RUN_INFO) + "&version=" + encode(settings.getEnvironmentInfo().getVersion())
                            + "&build=" + settings.getEnvironmentInfo().getBuildNumber() + "&details=" + encode(details) + "&log=" + encode(log);
        return post(settings.getBugTraceUrl(), "application/x-www-form-urlencoded; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the zipped native crash logs to the crash-report URL; false if not sent.
     */
    public boolean sendCrashLogs(@NotNull Path archive) {
        final ErrorReportSettings settings = reportSettings;
        try {
            return settings != null && post(settings.getCrashTraceUrl() + "?run=" + encode(RUN_INFO), "application/zip", Files.readAllBytes(archive));
        }
        catch (IOException ex) {
            log("Can't read " + archive + ": " + ex.getMessage());
            return false;
        }
    }

    private boolean post(@NotNull String url, @NotNull String contentType, @NotNull byte[] body) {
        try {
            final java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (java.io.OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                final int code = connection.getResponseCode();
                if (code != java.net.HttpURLConnection.HTTP_OK) {
                    log("Sending the report to " + url + " failed: HTTP " + code);
                }
                return code == java.net.HttpURLConnection.HTTP_OK;
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException ex) {
            log("Sending the report to " + url + " failed: " + ex.getMessage());
            return false;
        }
    }

    @NotNull
    private static String encode(@NotNull String text) {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public void writeHeader(@NotNull String header) {
        log("---- " + new Date() + " " + header);
    }

    public synchronized void log(@NotNull String message) {
        try {
            Files.createDirectories(logFile.getParent());
            Files.write(logFile, (message + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (IOException ex) {
            System.err.println(message);
        }
    }

    public void logThrowable(@NotNull Throwable t) {
        log(toDetails(t));
    }

    public void logError(@Nullable String tag, @NotNull Throwable t) {
        log((tag != null ? tag : "") + toDetails(t));
    }

    public void addNativeCrash(@NotNull String summary, int count, @NotNull String name, @NotNull String path, @Nullable String problems) {
        log("Native crash " + name + " (" + path + "): " + summary + (problems != null ? " [" + problems + "]" : ""));
    }

    /**
     * Logs the error, then shows the factory's dialog for it on the UI thread.
     */
    public void showErrorDialog(@NotNull Throwable t, @NotNull String about, @NotNull DialogFactory factory, @Nullable Shell parent) {
        logError(null, t);
        final String details = toDetails(t) + "\nPlease report to " + about + ".";
        ImageLoader.asyncExec(() -> factory.create(parent, details, new UiContext(parent)).open());
    }

    /** Logs the failure of a git operation and shows it to the user. */
    @NotNull
    public static SgErrorMessage report(@NotNull Exception e, boolean dangerous, @Nullable UiContext ui) {
        return report(e, null, dangerous, ui);
    }

    /** Logs the failure of a git operation and shows it, under {@code title} (what was being done), to the user. */
    @NotNull
    public static SgErrorMessage report(@NotNull Exception e, @Nullable String title, boolean dangerous, @Nullable UiContext ui) {
        INSTANCE.logError(title != null ? title + ": " : null, e);
        String details = e instanceof GitException2 ? ((GitException2) e).getDetails() : null;
        MessageBox.showError("sgGitError", title != null ? title : "Error", String.valueOf(e.getMessage()), details, dangerous, ui); //NON-NLS
        return new SgErrorMessage(0);
    }

    @NotNull
    private static String toDetails(@NotNull Throwable t) {
        final StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
