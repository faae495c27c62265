package norterex;

public interface LogEntryHandler {
    /**
     * Called with each log entry found.
     */
    void handleLogEntry(LogEntry entry) throws AuthException;
}
