/*
 * Returns loggers from the host set with setProvider, or, before that, one shared logger that has
 * only the interface's defaults; the volatile field makes a provider set on one thread visible to
 * getLogger on others.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LoggerFactory {
    private static final Logger DEFAULT = new Logger() {
    };
    private static volatile HostApp provider;

    private LoggerFactory() {
    }

    public static void setProvider(@NotNull HostApp provider) {
        LoggerFactory.provider = provider;
    }

    @NotNull
    public static Logger getLogger(@NotNull String name) {
        final HostApp app = provider;
        return app != null ? app.getLogger(name) : DEFAULT;
    }
}
