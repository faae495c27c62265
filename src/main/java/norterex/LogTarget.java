package norterex;

import org.jetbrains.annotations.NotNull;

// where reported messages are written: a logger of the program's log, at the message's severity
public final class LogTarget {

    private final Logger log;

    public LogTarget(@NotNull Logger log) {
        this.log = log;
    }

    public void write(@NotNull String title, @NotNull LogSeverity severity, @NotNull String text) {
        String entry = title + ": " + text;
        switch (severity) {
            case ERROR:
                log.error(entry);
                break;
            case WARNING:
                log.warn(entry);
                break;
            default:
                log.info(entry);
        }
    }
}
