package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * A log to which background work writes its progress line by line.
 */
public final class ProgressLog {
    private static final Logger log = LoggerFactory.getLogger("norterex.progress");

    private final Writer writer;

    public ProgressLog(@NotNull Writer writer) {
        this.writer = writer;
    }

    /** Logs a remark of the program about its own working (debug level). */
    public static void note(@NotNull String message) {
        log.debug(message);
    }

    /** Stops the current thread's work once it has been interrupted (cancelled). */
    public static void checkCanceled() throws CancellationChecker {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationChecker();
        }
    }

    public synchronized void write(@NotNull String line) {
        try {
            this.writer.write(line);
            this.writer.write(System.lineSeparator());
        } catch (IOException e) {
            log.warn("Could not write to the progress log", e);
        }
    }

    public synchronized void flush() {
        try {
            this.writer.flush();
        } catch (IOException e) {
            log.warn("Could not write to the progress log", e);
        }
    }
}
