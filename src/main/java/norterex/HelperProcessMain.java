package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the helper processes that the program starts for git or hg (credentials, SSH): they read the program's IPC port
 * and their request id from the environment ({@code norterex_intern_*}) and log to the program's log folder when it is set.
 */
public abstract class HelperProcessMain {

    protected HelperProcessMain() {
    }

    /** The port of the program's IPC server ({@code norterex_intern_port}). */
    protected static int readPort() {
        return (int)readId("norterex_intern_port");
    }

    /** The number in environment variable {@code name}; exits with 1 when it is missing or no number. */
    protected static long readId(@NotNull String name) {
        String value = System.getenv(name);
        try {
            return Long.parseLong(value != null ? value.trim() : "");
        } catch (NumberFormatException ex) {
            System.err.println("Environment variable " + name + " is missing or not a number: " + value);
            System.exit(1);
            return -1;
        }
    }

    /** Sends this process's log to {@code <norterex_intern_logDir>/<logName>.log} when the program logs for debugging. */
    protected static void initialize(@NotNull String logName) {
        String logDir = StringUtils.trimToNull(System.getenv("norterex_intern_logDir"));
        if (logDir == null) {
            return;
        }
        Path file = Paths.get(logDir, logName + ".log");
        LoggerFactory.setProvider(name -> new Logger() {
            @Override
            public boolean isDebugEnabled() {
                return true;
            }

            @Override
            public void debug(Object msg) {
                write("DEBUG", msg);
            }

            @Override
            public void info(Object msg) {
                write("INFO", msg);
            }

            @Override
            public void error(Object msg) {
                write("ERROR", msg);
            }

            private void write(String level, Object msg) {
                String line = LocalDateTime.now() + " " + level + " [" + name + "] " + msg + System.lineSeparator();
                try {
                    Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException ex) {
                    System.err.print(line);
                }
            }
        });
    }
}
