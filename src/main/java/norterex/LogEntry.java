package norterex;

public final class LogEntry {
}
