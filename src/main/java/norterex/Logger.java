package norterex;

/**
 * A named logger; the default methods write warnings and errors to the standard error stream.
 */
public interface Logger {
    default boolean isTraceEnabled() {
        return false;
    }

    default boolean isDebugEnabled() {
        return false;
    }

    default boolean isInfoEnabled() {
        return true;
    }

    default boolean isWarnEnabled() {
        return true;
    }

    default boolean isErrorEnabled() {
        return true;
    }

    default boolean isFatalEnabled() {
        return true;
    }

    /** Whether debug messages are dropped. */
    default boolean isDisabled() {
        return !isDebugEnabled();
    }

    /** Writes an error with the message of its cause; the stack trace only at the debug level. */
    default void errorWithCause(Object msg, Throwable cause) {
        error(msg + ": " + cause);
        if (isDebugEnabled()) {
            debug(msg, cause);
        }
    }

    /** Whether {@link #log} writes anything (the debug level). */
    default boolean isEnabled() {
        return isDebugEnabled();
    }

    /** Writes a debug message. */
    default void log(Object msg) {
        debug(msg);
    }

    default void trace(Object msg) {
    }

    default void trace(Object msg, Throwable e) {
    }

    default void trace(LogEntry logEntry) {
    }

    default void trace(LogEntry logEntry, Throwable e) {
    }

    default void debug(Object msg) {
    }

    default void debug(java.util.function.Supplier<?> msg) {
        if (isDebugEnabled()) {
            debug(msg.get());
        }
    }

    default void debug(Object msg, Throwable e) {
    }

    default void debug(LogEntry logEntry) {
    }

    default void info(Object msg) {
    }

    default void info(Object msg, Throwable e) {
    }

    default void warn(Object msg) {
        error(msg);
    }

    default void warn(Object msg, Throwable e) {
        error(msg, e);
    }

    default void error(Object msg) {
        System.err.println(msg);
    }

    default void error(Object msg, Throwable e) {
        error(msg);
        e.printStackTrace();
    }

    /** Writes an unexpected exception. */
    default void exception(Throwable e) {
        error(String.valueOf(e), e);
    }

    default void fatal(Object msg) {
        error(msg);
    }

    default void fatal(Object msg, Throwable e) {
        error(msg, e);
    }
}
