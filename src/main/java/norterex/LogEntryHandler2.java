package norterex;

/** Receives log entries; returns false to stop the log. */
public interface LogEntryHandler2 {
    boolean handleLogEntry(LogEntry entry);
}
