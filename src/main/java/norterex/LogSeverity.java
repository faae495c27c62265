package norterex;

// how serious a reported message is
public enum LogSeverity {
    INFO, WARNING, ERROR
}
