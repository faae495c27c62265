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
