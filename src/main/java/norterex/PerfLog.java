package norterex;

import org.jetbrains.annotations.NotNull;

/** Writes timing and size notes of slow operations to the performance log (`norterex.performance`, debug level). */
final class PerfLog {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.performance");

    private PerfLog() {
    }

    static void log(@NotNull String message) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(System.currentTimeMillis() + " " + message);
        }
    }
}
