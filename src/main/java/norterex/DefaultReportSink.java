package norterex;

/**
 * Writes a failed check to the standard error stream.
 */
final class DefaultReportSink {
    void report(String message, Throwable t) {
        System.err.println(message);
        t.printStackTrace();
    }
}
