package norterex;

/** The log of errors that are only recorded, not shown (e.g. a refresh given up after a cancelled login). */
final class ErrorLog {
    static final Logger LOG = LoggerFactory.getLogger("norterex.errors");

    private ErrorLog() {
    }
}
